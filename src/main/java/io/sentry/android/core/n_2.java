package io.sentry.android.core;

/**
 * The app's log calls, routed through Sentry's logcat adapter so that they also land as Sentry
 * breadcrumbs.
 */
public final class n_2 {
    private n_2() {
    }

    /** Warning. */
    public static int l(String tag, String message) {
        return SentryLogcatAdapter.w(tag, message);
    }

    /** Error. */
    public static int d(String tag, String message) {
        return SentryLogcatAdapter.e(tag, message);
    }

    /** Error with its cause. */
    public static int c(String tag, String message, Throwable throwable) {
        return SentryLogcatAdapter.e(tag, message, throwable);
    }

    /** Warning with its cause. */
    public static int m(String tag, String message, Throwable throwable) {
        return SentryLogcatAdapter.w(tag, message, throwable);
    }
}
