/*
 * Builds a lookup table indexed by AppEnvironment ordinal: TEST gives 1, PROD 2, INNER 3, BETA 4,
 * and any other constant keeps 0.
 */
package app.auth;

import com.pelnetec.talnenia.constants.AppEnvironment;

public abstract class EnvironmentSwitchMap {
    // Maps enum ordinals to switch case indices
    public static final int[] SWITCH_MAP;

    static {
        int[] cases = new int[AppEnvironment.values().length];
        // Each store has its own guard, so a constant missing from the enum at runtime
        // (NoSuchFieldError) leaves only its slot at 0 instead of failing class initialization.
        try {
            cases[AppEnvironment.TEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[AppEnvironment.PROD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[AppEnvironment.INNER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[AppEnvironment.BETA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        SWITCH_MAP = cases;
    }
}
