package io.sentry.android.core;

/**
 * The app's log calls, routed through Sentry's logcat adapter so that they also land as Sentry
 * breadcrumbs.
 */
public final class AppLog {
    private AppLog() {
    }

    /** Warning. */
    public static int warn(String tag, String message) {
        return SentryLogcatAdapter.w(tag, message);
    }

    /** Error. */
    public static int error(String tag, String message) {
        return SentryLogcatAdapter.e(tag, message);
    }

    /** Error with its cause. */
    public static int error(String tag, String message, Throwable throwable) {
        return SentryLogcatAdapter.e(tag, message, throwable);
    }

    /** Warning with its cause. */
    public static int warn(String tag, String message, Throwable throwable) {
        return SentryLogcatAdapter.w(tag, message, throwable);
    }
}
