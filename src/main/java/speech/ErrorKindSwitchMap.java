/*
 * Maps each ErrorKind ordinal to a case number from 1 to 5, so a switch can index this array with
 * kind.ordinal() and jump on the stored number.
 */
package speech;

/* Ordinal lookup table for switches over ErrorKind. */
public abstract class ErrorKindSwitchMap {
    public static final int[] $SwitchMap$speech$ErrorKind;

    static {
        // The array is sized from the enum as loaded, so any slot not filled below stays 0, which
        // no case uses.
        int[] ordinals = new int[ErrorKind.values().length];
        try {
            // Each store is guarded on its own, so a constant missing at run time leaves only its
            // own slot at 0.
            ordinals[ErrorKind.NETWORK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ErrorKind.BUSY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ErrorKind.AUTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ErrorKind.REJECTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ErrorKind.SERVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$speech$ErrorKind = ordinals;
    }
}
