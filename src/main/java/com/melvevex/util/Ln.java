package com.melvevex.util;

import android.util.Log;

import com.melvevex.quickview.BuildConfig;

import javax.inject.Inject;

/**
 * The app's static logger. Messages are format strings when arguments follow them; a throwable,
 * when given, comes first. Lines below the configured level are dropped; the rest go to the
 * printer, which Dagger injects statically (CtctUiModule) and which writes to the platform log.
 */
public final class Ln {

    /**
     * These defaults apply until static injection replaces them, so logging works before
     * injection.
     */
    @Inject
    protected static Config config = new Config();
    @Inject
    protected static Print print = new Print();

    private Ln() {
    }

    public static Config getConfig() {
        return config;
    }

    public static int d(Object msg, Object... args) {
        return println(Log.DEBUG, null, msg, args);
    }

    public static int d(Throwable t) {
        return println(Log.DEBUG, t, null);
    }

    public static int d(Throwable t, Object msg, Object... args) {
        return println(Log.DEBUG, t, msg, args);
    }

    public static int debug(Object msg, Object... args) {
        return println(Log.DEBUG, null, msg, args);
    }

    public static int debug(Throwable t) {
        return println(Log.DEBUG, t, null);
    }

    public static int debug(Throwable t, Object msg, Object... args) {
        return println(Log.DEBUG, t, msg, args);
    }

    public static int verbose(Object msg, Object... args) {
        return println(Log.VERBOSE, null, msg, args);
    }

    public static int info(Object msg, Object... args) {
        return println(Log.INFO, null, msg, args);
    }

    public static int log(Object msg, Object... args) {
        return println(Log.INFO, null, msg, args);
    }

    public static int logFormatted(Object msg, Object... args) {
        return println(Log.INFO, null, msg, args);
    }

    public static int w(Object msg, Object... args) {
        return println(Log.WARN, null, msg, args);
    }

    public static int warn(Throwable t, Object msg, Object... args) {
        return println(Log.WARN, t, msg, args);
    }

    public static int e(Object msg, Object... args) {
        return println(Log.ERROR, null, msg, args);
    }

    public static int e(Throwable t) {
        return println(Log.ERROR, t, null);
    }

    public static int e(Throwable t, Object msg, Object... args) {
        return println(Log.ERROR, t, msg, args);
    }

    public static int error(Throwable t) {
        return println(Log.ERROR, t, null);
    }

    public static int error(Throwable t, Object msg, Object... args) {
        return println(Log.ERROR, t, msg, args);
    }

    /**
     * Names of the platform Log levels; any other value gives "UNKNOWN".
     */
    public static String logLevelToString(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    private static int println(int level, Throwable t, Object msg, Object... args) {
        // Lines below the threshold are dropped before any formatting and return 0.
        if (level < config.getLoggingLevel()) {
            return 0;
        }
        // A null message becomes empty text.
        String text = msg == null ? "" : String.valueOf(msg);
        // Formatted only when arguments follow, so a message holding a literal "%" and no
        // arguments is logged as it is.
        if (args != null && args.length > 0) {
            text = String.format(text, args);
        }
        if (t != null) {
            // With no message the stack trace is the whole line; otherwise it follows the message
            // on a new line.
            text = text.isEmpty() ? Log.getStackTraceString(t) : text + '\n' + Log.getStackTraceString(t);
        }
        return print.println(level, text);
    }

    /**
     * The lowest level that is logged: everything in a debug build, from INFO up otherwise.
     */
    public static class Config {
        /**
         * Debug builds log everything from VERBOSE up; other builds from INFO up.
         */
        private int loggingLevel = BuildConfig.DEBUG ? Log.VERBOSE : Log.INFO;

        @Inject
        public Config() {
        }

        public int getLoggingLevel() {
            return loggingLevel;
        }

        public void setLoggingLevel(int loggingLevel) {
            this.loggingLevel = loggingLevel;
        }
    }

    /**
     * Writes one line to the platform log, tagged with the class that logged it.
     */
    public static class Print {

        @Inject
        public Print() {
        }

        public int println(int priority, String msg) {
            // The depth counts the frames between getStackTrace and the class that logged. Adding
            // a wrapper layer around println shifts it.
            return Log.println(priority, getTag(5), processMessage(msg));
        }

        /**
         * The simple name of the calling class, skipDepth frames up from this method.
         */
        protected String getTag(int skipDepth) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            if (trace.length <= skipDepth) {
                // Fallback tag when the stack is shorter than the expected depth.
                return "QuickView";
            }
            String className = trace[skipDepth].getClassName();
            // Keeps what follows the last dot, so "com.melvevex.ui.SwipeDismissList$1" gives
            // "SwipeDismissList$1".
            return className.substring(className.lastIndexOf('.') + 1);
        }

        /**
         * Names the thread for lines not logged on the main thread.
         */
        protected String processMessage(String msg) {
            Thread thread = Thread.currentThread();
            // A line logged on a thread named "worker" reads "worker: text".
            return thread.getName().equals("main") ? msg : thread.getName() + ": " + msg;
        }
    }
}
