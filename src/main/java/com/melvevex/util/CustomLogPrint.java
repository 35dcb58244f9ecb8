/*
 * Mirrors log output into a text file on external storage while also passing every line to the
 * Android log. startLogging opens the shared static writer in append mode and stopLogging closes
 * it, both under one lock. println writes to the file only while that writer is open. resetLogs
 * and getLogUris work on the same two file names in the per-package directory.
 */
package com.melvevex.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CustomLogPrint extends Ln.Print {
    private static final boolean debug = false;
    private static final String logFileName = "lassie.log";
    private static final String prevLogFileName = "lassie-prev.log";
    /**
     * Compared with File.length(), so the limit is in bytes.
     */
    private static final long maxLogSize = 5000000;
    /**
     * Volatile so the unlocked null check in println sees a writer opened or cleared on another
     * thread; null means file logging is off.
     */
    private static volatile PrintWriter writer = null;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Lines written since the last flush, changed only under the lock.
     */
    private static int writeCount = 0;
    /**
     * Level that stopLogging restores; it is refreshed each time startLogging finds no writer
     * open.
     */
    private static int previousLevel = Ln.getConfig().getLoggingLevel();
    private static volatile Object lock = new Object();

    /**
     * Relative path that callers prefix with the external storage root; a package named a.b gives
     * /Android/data/a.b/files/.
     */
    public static String getLogDirectory(Context context) {
        return "/Android/data/" + context.getPackageName() + "/files/";
    }

    public static void startLogging(Context context) {
        synchronized (lock) {
            // A second call while a writer is open does nothing, so the file is never opened
            // twice.
            if (writer == null) {
                String sdcardDir = Environment.getExternalStorageDirectory().getPath();
                String logDir = getLogDirectory(context);
                File pathFile = new File(sdcardDir + logDir);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }

                File logFile = new File(sdcardDir + logDir + logFileName);
                // Both the current and the previous file are deleted, so logging resumes in an
                // empty file.
                if (logFile.exists() && logFile.length() > maxLogSize) { // clear the log if it has grown too large.
                    File prevFile = new File(sdcardDir + logDir + prevLogFileName);
                    if (prevFile.exists()) {
                        prevFile.delete();
                    }
                    logFile.delete();
                }

                try {
                    // Append mode keeps earlier lines across stop and start until the size limit
                    // causes deletion.
                    writer = new PrintWriter(new FileWriter(logFile, true));

                    String startWriting = String.format("DEBUG,%s/CustomLogPrint.java, %s "
                            + "++++++++++++++++ Starting logging ++++++++++++++++++",
                            context.getPackageName().toUpperCase(), timeFormat.format(System.currentTimeMillis()));
                    writer.println(startWriting);
                } catch (FileNotFoundException e) {
                    Ln.e(e, "Failed to create logging file: " + logFile.getAbsolutePath());
                } catch (IOException e) {
                    Ln.e(e, "Failed to create logging file: " + logFile.getAbsolutePath());
                }

                previousLevel = Ln.getConfig().getLoggingLevel();
            }
        }
    }

    public static void stopLogging(Context context) {
        synchronized (lock) {
            if (writer != null) {
                String stopWriting = String.format("DEBUG,%s/CustomLogPrint.java, %s "
                        + "---------------- Finishing logging -------------------",
                        context.getPackageName().toUpperCase(), timeFormat.format(System.currentTimeMillis()));
                writer.println(stopWriting);
                writer.close();
                writer = null;
                // Undoes any level change made while the file was open.
                Ln.getConfig().setLoggingLevel(previousLevel);
            }
        }
    }

    public static void resetLogs(Context context) {
        // Restarts only if a writer was open, so a reset never turns file logging on.
        boolean isLogging = false;
        if (writer != null) {
            stopLogging(context);
            isLogging = true;
        }

        String sdcardDir = Environment.getExternalStorageDirectory().getPath();
        String logDir = getLogDirectory(context);
        File logFile = new File(sdcardDir + logDir + logFileName);
        if (logFile.exists()) {
            logFile.delete();
        }
        File prevFile = new File(sdcardDir + logDir + prevLogFileName);
        if (prevFile.exists()) {
            prevFile.delete();
        }

        if (isLogging) {
            startLogging(context);
        }

    }

    public static ArrayList<Uri> getLogUris(Context context) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String sdcardDir = Environment.getExternalStorageDirectory().getPath();
        String logDir = getLogDirectory(context);
        // The current log is always listed even if it does not exist yet; the previous one only
        // when present.
        uris.add(Uri.parse("file://" + sdcardDir + logDir + logFileName));
        File prevFile = new File(sdcardDir + logDir + prevLogFileName);
        if (prevFile.exists()) {
            uris.add(Uri.parse("file://" + sdcardDir + logDir + prevLogFileName));
        }
        return uris;
    }

    @Override
    public int println(int level, String msg) {
        // The unlocked check avoids taking the lock when file logging is off; the inner check
        // repeats it because stopLogging may clear the writer in between.
        if (writer != null) {
            synchronized (lock)
            {
                if (writer != null)
                {
                    writer.print(timeFormat.format(System.currentTimeMillis()));
                    writer.print(Ln.logLevelToString(level));
                    writer.print(',');
                    writer.print(getTag(5));
                    writer.print(',');
                    writer.print(processMessage(msg));
                    writer.println();
                    // Pre-increment means every 11th line flushes: counts 1 to 10 pass, 11 flushes
                    // and resets to 0.
                    if (++writeCount > 10)
                    {
                        writer.flush();
                        writeCount = 0;
                    }
                }
            }
        }

        // Runs whether or not a file write happened, and the method returns what Log.println
        // returns.
        return Log.println(level, getTag(5), processMessage(msg));
    }
}
