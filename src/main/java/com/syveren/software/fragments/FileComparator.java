package com.syveren.software.fragments;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, case ignored, e.g. "Android" before "backup" before "DCIM".
 */
class FileComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
