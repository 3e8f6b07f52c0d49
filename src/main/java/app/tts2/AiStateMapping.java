/*
 * Builds a table once, at class load, from each SwitchToast ordinal to a case number (1, 2 or 3)
 * that switch statements can branch on.
 */
package app.tts2;

import speech.SwitchToast;

public abstract class AiStateMapping {
    public static final int[] $SwitchMap$app$ai$AiReadabilityState;

    static {
        int[] ordinals = new int[SwitchToast.values().length];

        // Catching NoSuchFieldError lets initialisation finish if this constant is absent at run
        // time. Its slot then stays 0.
        try { ordinals[SwitchToast.SWITCHED.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { ordinals[SwitchToast.USED_WHEN_AI_UNAVAILABLE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { ordinals[SwitchToast.USED_WHEN_AI_RECOVERS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ai$AiReadabilityState = ordinals;
    }
}
