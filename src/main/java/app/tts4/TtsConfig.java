package app.tts4;

import com.pelnetec.talnenia.R;

import com.pelnetec.talnenia.constants.AppEnvironment;

public final class TtsConfig {
    public static final boolean DEBUG;
    public static final AppEnvironment ENVIRONMENT;
    public static final TtsConfig INSTANCE = new TtsConfig();
    /** When the last ad check was let through (wall-clock ms); null before the first one. */
    private static Long lastAdCheckMs;
    public static boolean enabled;

    /**
     * Reads the SDK settings on every call, so a theme change is picked up without restart.
     * Requires SdkInitializer to hold an SDK.
     */
    public static final boolean isLightTheme() {
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        return SdkInitializer.requireSdk().getSettings().isLightMode();
    }

    public static final int getThemeResId() {
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        return SdkInitializer.requireSdk().getSettings().isLightMode() ? R.style.AppTheme_light : R.style.AppTheme_Dark_dark;
    }

    /**
     * Ads are shown only when the check is throttled: a call within 1000 ms of the last call let
     * through. A throttled call does not move the time of the last one let through.
     */
    public static final synchronized boolean shouldShowAds() {
        long now = System.currentTimeMillis();
        Long last = lastAdCheckMs;
        if (last != null && now - last <= 1000L) {
            return true;
        }
        lastAdCheckMs = now;
        return false;
    }

    static {
        // Environment and DEBUG are both final and fixed at class load.
        AppEnvironment appEnvironment = AppEnvironment.PROD;
        ENVIRONMENT = appEnvironment;
        DEBUG = true;
    }
}
