/*
 * Accepts files whose names end in .png in any letter case, regardless of the directory.
 */
package com.syveren.software.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * FilenameFilter implementation that accepts only PNG files.
 */
public class PngFilenameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // Lower-casing first makes "Icon.PNG" match as well.
        return name.toLowerCase(Locale.getDefault()).endsWith(".png");
    }
}
