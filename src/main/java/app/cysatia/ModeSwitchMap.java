/*
 * Maps each LogMode ordinal to a 1-based case number in declaration order, from Auto 1 through
 * Verbose 8, so switches over LogMode can branch on a fixed int.
 */
package app.cysatia;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$app$cysatia$LogMode;

    static {
        // Slots start at 0, which no mode below uses, so 0 marks any ordinal left unassigned.
        int[] is = new int[LogMode.values().length];
        // A NoSuchFieldError for a constant absent at run time is swallowed. That slot stays 0 and
        // class initialization continues.
        try {
            is[LogMode.Auto.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.Quiet.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.ErrorOnly.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.NetworkOnly.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.ResourceSyncOnly.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.AnalyticsOnly.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.CftOnly.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogMode.Verbose.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$cysatia$LogMode = is;
    }
}
