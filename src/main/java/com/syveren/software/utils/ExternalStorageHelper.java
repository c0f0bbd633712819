/*
 * Finds storage volumes and caches them in a static map keyed by names such as sdCard and
 * externalSdCard. refresh must run before hasExternalSdCard or getExternalSdCardPath report
 * anything, since both read the cache and treat a null map as no card; reset empties it again. On
 * API 19 and lower the scan reads /proc/mounts and /system/etc/vold.fstab, keeps mount points
 * listed in both, and drops duplicates of the same card. On later versions only the primary
 * external storage directory is returned.
 */
package com.syveren.software.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * External Storage tool
 */
public class ExternalStorageHelper {
    /**
     * Null until refresh runs and after reset; otherwise holds the result of the last scan.
     */
    private static Map<String, File> sdCardPaths = null;

    public static void refresh() {
        sdCardPaths = scanStorageVolumes();
    }

    /**
     * After this, both lookups report no external card until refresh runs again.
     */
    public static void reset() {
        if (sdCardPaths != null) {
            sdCardPaths.clear();
        }
        sdCardPaths = null;
    }

    public static boolean hasExternalSdCard() {
        return sdCardPaths != null && sdCardPaths.get("externalSdCard") != null;
    }

    public static String getExternalSdCardPath() {
        return sdCardPaths != null && sdCardPaths.get("externalSdCard") != null ? sdCardPaths.get("externalSdCard").getPath() : null;
    }

    /**
     * A read-only mount counts as mounted, so scanning also proceeds on read-only storage.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Scans the storage volumes of the device and returns them in a Map object.
     * The keys are "sdCard" | "externalSdCard" | "sdCard_2" | "sdCard_3", ...
     * Above Android KitKat only "sdCard" is returned.
     */
    public static Map<String, File> scanStorageVolumes() {
        // Stays empty when external storage is not mounted.
        Map<String, File> volumes = new HashMap<String, File>(10);

        if (isExternalStorageMounted()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { // Only up to Android KitKat (4.4)
                List<String> mounts = new ArrayList<String>(10);
                List<String> vold = new ArrayList<String>(10);

                // Use this as default mount point
                mounts.add("/mnt/sdcard");
                // Seeding vold as well as mounts keeps /mnt/sdcard through the filter below, so it
                // is always the first candidate scanned.
                vold.add("/mnt/sdcard");

                // Get physically mounted devices
                try {
                    String line;

                    File mountFile = new File("/proc/mounts");
                    if (mountFile.exists()) {
                        Scanner scanner = new Scanner(mountFile);
                        while (scanner.hasNext()) {
                            line = scanner.nextLine();

                            // Only vold block devices are kept. Fields are space-separated, and
                            // fields[1] is the mount point, so "/dev/block/vold/179:1
                            // /storage/sdcard1 vfat rw 0 0" yields /storage/sdcard1.
                            if (line.startsWith("/dev/block/vold/")) {
                                String[] fields = line.split(" ");
                                String path = fields[1];

                                // Skipped because the default entry is already in the list.
                                if (!path.equals("/mnt/sdcard")) {
                                    mounts.add(path);
                                }
                            }
                        }
                        scanner.close();
                    }
                } catch (Exception e) {
                    // Any read or parse failure, such as a line with too few fields, ends this
                    // pass early but keeps the paths gathered so far.
                    e.printStackTrace();
                }

                // Get all external SD card paths
                try {
                    String line;

                    File voldFile = new File("/system/etc/vold.fstab");
                    if (voldFile.exists()) {
                        Scanner scanner = new Scanner(voldFile);
                        while (scanner.hasNext()) {
                            line = scanner.nextLine();
                            if (line.startsWith("dev_mount")) {
                                String[] fields = line.split(" ");
                                // In a dev_mount line, fields[2] is the mount point, and anything
                                // from the first colon on is cut, so "/mnt/sdcard2:auto" becomes
                                // "/mnt/sdcard2".
                                String path = fields[2];

                                if (path.contains(":")) {
                                    path = path.substring(0, path.indexOf(":"));
                                }

                                if (!path.equals("/mnt/sdcard")) {
                                    vold.add(path);
                                }
                            }
                        }
                        scanner.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Remove from the list mount points that are not listed in vold.fstab
                {
                    int i = 0;
                    // Removing at i and then decrementing keeps the index on the element that
                    // shifted into place. With [a, b, c] and b missing from vold, i goes 1, 0, 1,
                    // and c is checked next.
                    while (i < mounts.size()) {
                        String mount = mounts.get(i);
                        if (!vold.contains(mount)) {
                            mounts.remove(i--);
                        }
                        i++;
                    }
                    vold.clear();
                }

                // Check all mount points for uniqueness (i.e. excluding "multiple points" mounted on the same sdcard)
                List<String> uniqueSdCards = new ArrayList<String>(10);
                for (String mount : mounts) {
                    File sdCardStorageDir = new File(mount);

                    // Only existing, writable directories count as volumes.
                    if (sdCardStorageDir.exists() &&
                        sdCardStorageDir.isDirectory() &&
                        sdCardStorageDir.canWrite()) {
                        String[] sdCardAllFiles = sdCardStorageDir.list();
                        // The fingerprint joins each entry's name hash and length. Two mount
                        // points of one card list the same entries, so they produce the same
                        // string and only the first is kept.
                        String listHash = "[";

                        if (sdCardAllFiles != null)
                            for (String file : sdCardAllFiles) {
                                listHash += (file.hashCode() + ":" + new File(mount + "/" + file).length() + ", ");
                            }

                        listHash += "]";

                        if (!uniqueSdCards.contains(listHash)) {
                            // Names follow the count already stored: the first unique volume
                            // becomes sdCard, the second externalSdCard, the third sdCard_2, and
                            // the fourth sdCard_3.
                            String name = "sdCard_" + volumes.size(); // Assign default name for further sd cards

                            if (volumes.size() == 0) {
                                name = "sdCard"; // Assign default name for internal sd card
                            } else if (volumes.size() == 1) {
                                name = "externalSdCard"; // Assign default name for first external sd card
                            }

                            uniqueSdCards.add(listHash);
                            volumes.put(name, sdCardStorageDir);
                        }
                    }
                }
                mounts.clear();
            } else {
                volumes.remove("externalSdCard");
            }
            // Runs in every mounted case, so sdCard always ends up as the primary external storage
            // directory, replacing whatever the scan stored under that key.
            volumes.put("sdCard", Environment.getExternalStorageDirectory());
        }
        return volumes;
    }
}
