/*
 * Filters log calls by a static level and forwards them to ErrorReporter. info needs level 2 or
 * more, warn needs 4 and error needs 5, so level 4 passes info and warn but not error. warn and
 * error also go to ErrorReporter.log whenever the debug flag is set. Both settings start at their
 * Java defaults, level 0 and debug off, so nothing is forwarded until a setter is called.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Logger {

    private static boolean debugEnabled;

    private static int logLevel;

    public static void info(String tag, String message) {
        if (logLevel >= 2) {
            ErrorReporter.info(message);
        }
    }

    public static void info(String tag, String message, Throwable thrown) {
        if (logLevel >= 2) {
            ErrorReporter.info(message, thrown);
        }
    }

    public static void error(String tag, String message) {
        if (logLevel >= 5) {
            ErrorReporter.error(message);
        }
        if (debugEnabled) {
            debugLog(message);
        }
    }

    public static void error(String tag, String message, Throwable thrown) {
        if (logLevel >= 5) {
            ErrorReporter.error(message, thrown);
        }
        if (debugEnabled) {
            debugLogWithThrowable(message, thrown);
        }
    }

    public static void warn(String tag, String message, Throwable thrown) {
        if (logLevel >= 4) {
            ErrorReporter.warn(message, thrown);
        }
        if (debugEnabled) {
            debugLogWithThrowable(message, thrown);
        }
    }

    /**
     * A missing package is caught and ignored, so the rest of the method runs either way.
     */
    public static void buildFeedbackUrl(Context context, String formId) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int version = pInfo.versionCode;
            String versionStr = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        String feedbackUrl = "https://docs.google.com/forms/d/" + formId + "/viewform";
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
    }

    private static void debugLog(String message) {
        // Debug output without a throwable passes null to ErrorReporter.log.
        debugLogWithThrowable(message, null);
    }

    private static void debugLogWithThrowable(String message, Throwable thrown) {
        ErrorReporter.log(thrown, message);
    }

    /**
     * The field is static, so the setting applies to every later call in the process.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    /**
     * Static as well, so one level governs all callers; for example, level 2 forwards info only.
     */
    public static void setLogLevel(int logLevel) {
        Logger.logLevel = logLevel;
    }
}
