/*
 * Writes the app's log entries to android.util.Log under one tag, at info, debug, warn or error
 * level. Every public method formats its message through format before writing a single entry.
 * Several methods share a level under different names: logDebug passes on to debug, and report,
 * reportError, logError and logException all pass on to error with a throwable.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log and error report: messages are format strings with their arguments, written to
 * the Android log under the tag "Radio".
 */
public final class ErrorReporter {

    private static final String TAG = "Radio";

    private static String format(String message, Object... args) {
        // With no arguments the message is used as is, so a text such as "50%" is never passed to
        // String.format, which would throw on the lone %.
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void log(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void log(Throwable thrown, String message, Object... args) {
        Log.i(TAG, format(message, args), thrown);
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logDebug(String message, Object... args) {
        // Gives the same output as debug.
        debug(message, args);
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void warn(Throwable thrown, String message, Object... args) {
        Log.w(TAG, format(message, args), thrown);
    }

    /**
     * Gives the same output as warn with a throwable.
     */
    public static void warnWithCause(Throwable thrown, String message, Object... args) {
        Log.w(TAG, format(message, args), thrown);
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable thrown, String message, Object... args) {
        Log.e(TAG, format(message, args), thrown);
    }

    public static void report(Throwable thrown, String message, Object... args) {
        // This method and the three after it give the same output as error with a throwable.
        error(thrown, message, args);
    }

    public static void reportError(Throwable thrown, String message, Object... args) {
        error(thrown, message, args);
    }

    public static void logError(Throwable thrown, String message, Object... args) {
        error(thrown, message, args);
    }

    public static void logException(Throwable thrown, String message, Object... args) {
        error(thrown, message, args);
    }
}
