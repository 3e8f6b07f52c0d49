/*
 * Maps ModuleType ordinals to case numbers for switches. The numbering differs from declaration
 * order (Network 1, Core 2, Analytics 3, Cft 4), so Core, ordinal 0, maps to 2.
 */
package app.cysatia;

public abstract class ModuleSwitchMap {
    public static final int[] $SwitchMap$app$cysatia$ModuleType;

    static {
        // Any unassigned slot stays 0.
        int[] is = new int[ModuleType.values().length];
        try {
            is[ModuleType.Network.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[ModuleType.Core.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[ModuleType.Analytics.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[ModuleType.Cft.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$cysatia$ModuleType = is;
    }
}
