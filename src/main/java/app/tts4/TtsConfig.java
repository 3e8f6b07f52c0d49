package app.tts4;

import com.pelnetec.talnenia.R;

import com.pelnetec.talnenia.constants.AppEnvironment;

import drm.TrialGate;

public final class TtsConfig {
    public static final boolean DEBUG;
    public static final AppEnvironment ENVIRONMENT;
    public static final TtsConfig INSTANCE = new TtsConfig();
    public static final TrialGate logger;
    public static boolean enabled;

    /**
     * Reads the SDK settings on every call, so a theme change is picked up without restart.
     * Requires SdkInitializer to hold an SDK.
     */
    public static final boolean isLightTheme() {
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        return SdkInitializer.requireSdk().settings.isLightMode();
    }

    public static final int getThemeResId() {
        SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
        return SdkInitializer.requireSdk().settings.isLightMode() ? R.style.AppTheme_light : R.style.AppTheme_Dark_dark;
    }

    public static final boolean shouldShowAds() {
        TrialGate trialGate = logger;
        // Ads are shown only when the trial gate's throttle reports not allowed.
        return !trialGate.throttle().allowed;
    }

    static {
        // Environment and DEBUG are both final and fixed at class load.
        AppEnvironment appEnvironment = AppEnvironment.PROD;
        ENVIRONMENT = appEnvironment;
        DEBUG = true;
        logger = new TrialGate(1);
    }
}
