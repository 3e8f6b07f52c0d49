/*
 * Maps each TtsState ordinal to a switch case number from 1 to 5.
 */
package speech;

/* Ordinal lookup table for switches over TtsState. */
public abstract class StateSwitchMap {
    public static final int[] $SwitchMap$speech$TtsState;

    static {
        // Unfilled slots stay 0 and match no case.
        int[] ordinals = new int[TtsState.values().length];
        try {
            // Case numbers follow this order, not declaration order: AI is case 1 and IDLE,
            // declared first, is case 4.
            ordinals[TtsState.AI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[TtsState.LOCAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[TtsState.WAITING_AI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[TtsState.IDLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[TtsState.UNAVAILABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$speech$TtsState = ordinals;
    }
}
