/*
 * Maps each VoiceMode ordinal to a case number from 1 to 3 for switch statements over the mode.
 */
package speech;

/* Ordinal lookup table for switches over VoiceMode. */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$speech$VoiceMode;

    static {
        // Unfilled slots stay 0, which matches no case, so a mode missing at run time falls to the
        // default branch.
        int[] ordinals = new int[VoiceMode.values().length];
        try {
            ordinals[VoiceMode.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VoiceMode.CLOUD_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VoiceMode.LOCAL_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$speech$VoiceMode = ordinals;
    }
}
