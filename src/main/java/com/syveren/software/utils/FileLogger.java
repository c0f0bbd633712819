package com.syveren.software.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class to get a logger which also can log to a file.
 *
 * -log to debug when it's debugging (debug)
 * -log to show in nice format (info)
 * -log error and optionally write it to the log file (error)
 *
 * The log file will be stored in the root of the external storage directory.
 */
public class FileLogger {
    /**
     * Created eagerly; the static shortcuts all go through this instance.
     */
    private static FileLogger instance = new FileLogger();

    /**
     * The log file sits in the external storage root, resolved at class load.
     */
    private static final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private static String logFileName = "MyAppMgrCrash.log";
    private static String logFilePath = logDirectory + logFileName;
    /**
     * Shared by all threads and overwritten with the caller's file name on every formatted log
     * call.
     */
    private static String tag = "Logger";

    /**
     * VERBOSE lets info and debug through; writeToFile false keeps them out of the file, while
     * error writes only when its saveToFile argument is true.
     */
    private static int logLevel = Log.VERBOSE;
    private static boolean writeToFile = false;

    private FileLogger() {}; //Prevents invocation from other classes.

    public static FileLogger getInstance() {
        return instance;
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    /**
     * Walks the current stack and returns the first frame that is not native, not in Thread and
     * not in this class, as "[thread(id): File.java:line method]". Sets tag as a side effect;
     * returns null when no such frame exists.
     */
    private String getCallerInfo() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        if (stackTrace != null)
            for (StackTraceElement caller : stackTrace) {
                // skip native frames
                if (caller.isNativeMethod()) {
                    continue;
                }

                // if Thread is called as the caller, skip it !
                if (caller.getClassName().equals(Thread.class.getName())) {
                    continue;
                }

                // if this class is called as the caller, skip it !
                if (caller.getClassName().equals(this.getClass().getName())) {
                    continue;
                }

                tag = caller.getFileName(); //Use the caller's file name as log tag
                return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
                       + "): "+ caller.getFileName() + ":" + caller.getLineNumber() + " "
                       + caller.getMethodName() + "]";
            }

        return null;
    }

    /**
     * Format the message for debug usage, with file names and line numbers.
     */
    private String formatMessage(String msg) {
        String callerInfo = getCallerInfo();
        if (callerInfo != null) {
            msg = callerInfo + " - " + msg;
        }
        return msg;
    }

    /**
     * Write single line to log file in append mode.
     *
     * @param msg a full line
     */
    private void appendToFile(String msg) {
        // Each call opens, writes and closes the file, prefixing local date and time; write errors
        // are printed and dropped.
        try {
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            FileWriter fileWritter = new FileWriter(logFile, true);
            fileWritter.write(simpleDateFormat.format(new Date())
                              + "   "
                              + msg
                                + "\r\n");
            fileWritter.flush();
            fileWritter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Log error and write to file
     *
     * @param msg  String
     * @param saveToFile Boolean
     */
    public void error(String msg, boolean saveToFile) {
        // Formatting runs before Log.e because it updates tag.
        msg = formatMessage(msg);

        Log.e(tag, msg);
        if (saveToFile) {
            instance.appendToFile(msg);
        }
    }

    /**
     * Log information
     *
     * @param msg String
     */
    public void info(String msg) {
        // Formatting happens only after the level check, so suppressed messages cost no stack
        // walk.
        if (logLevel <= Log.INFO) {
            msg = formatMessage(msg);

            Log.i(tag, msg);
            if (writeToFile) {
                instance.appendToFile(msg);
            }

        }
    }

    /**
     * Log debug info only when the log level allows it
     *
     * @param msg String
     */
    public void debug(String msg) {
        if (logLevel <= Log.DEBUG) {
            String formatted = formatMessage(msg);

            Log.d(tag, formatted);
            if (writeToFile) {
                instance.appendToFile(formatted);
            }
        }
    }

    /**
     * Shortcut of debug to logg
     *
     * @param msg String
     */
    public static void logDebug(String msg) {
        instance.debug(msg);
    }

    /**
     * Shortcut of info to logg
     *
     * @param msg String
     */
    public static void logInfo(String msg) {
        instance.info(msg);
    }

}
