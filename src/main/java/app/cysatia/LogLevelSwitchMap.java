/*
 * Builds a lookup table from LogLevel2 ordinals to case numbers, once at class load, so that a
 * switch can branch on a fixed int.
 */
package app.cysatia;

/**
 * Maps app.logging.LogLevel2 ordinals to 1-based case numbers, VERBOSE 1 through ASSERT 6; 0 means unmapped.
 */
public abstract class LogLevelSwitchMap {
    public static final int[] $SwitchMap$uq$b_2;

    static {
        // Sized by values().length so that every ordinal has a slot; a slot left unassigned keeps
        // the default 0.
        int[] is = new int[app.logging.LogLevel2.values().length];
        // Each assignment has its own try, so a constant that is absent at run time throws
        // NoSuchFieldError and leaves only its own slot at 0. Class initialization does not fail.
        try {
            is[app.logging.LogLevel2.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[app.logging.LogLevel2.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[app.logging.LogLevel2.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[app.logging.LogLevel2.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[app.logging.LogLevel2.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[app.logging.LogLevel2.ASSERT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$uq$b_2 = is;
    }
}
