package app.auth;

import app.constants.ServerEnvironment;

public abstract class EnvironmentSwitchMap {
    // Maps enum ordinals to switch case indices
    public static final int[] SWITCH_MAP;

    static {
        // Ordinals without a case stay 0. A constant missing at runtime is skipped through
        // NoSuchFieldError instead of failing class initialization.
        int[] cases = new int[ServerEnvironment.values().length];
        try {
            cases[ServerEnvironment.TEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[ServerEnvironment.PROD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[ServerEnvironment.INNER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[ServerEnvironment.BETA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        SWITCH_MAP = cases;
    }
}
