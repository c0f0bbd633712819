package com.syveren.software.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * FileFilter implementation that accepts only APK files, the backups of the backup folder.
 */
public class BackupFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        // Matches by name, ignoring case, so Notes.APK is accepted; folders are not.
        return file.isFile() && file.getName().toLowerCase(Locale.getDefault()).endsWith(".apk");
    }
}
