/*
 * Built once when the class loads: six int arrays that map each enum constant's ordinal to a case
 * number starting at 1. Each array is sized to the enum's constant count at run time, and any slot
 * not assigned stays 0, which matches no case. Every assignment sits in a try that swallows
 * NoSuchFieldError, so if a named constant is missing at run time, its slot stays 0 and class
 * loading does not fail.
 */
package tts;

import app.player.PlayerState;
import app.speech.source.VoiceSource;
import app.speech.text.EngineMode;

// Ordinal lookup tables used by switch statements over these enums.
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$app$player$PlayerState;
    public static final int[] $SwitchMap$tts$EngineState;
    public static final int[] $SwitchMap$app$speech$source$VoiceSource;
    public static final int[] $SwitchMap$app$speech$text$EngineMode;
    public static final int[] $SwitchMap$tts$StallReason;
    public static final int[] $SwitchMap$tts$DispatchOutcome;

    static {
        // PlayerState cases are PLAYING 1, PAUSED 2, BUFFERING 3 and ERROR 4; any constant not
        // named here reads 0.
        int[] states = new int[PlayerState.values().length];
        try {
            states[PlayerState.PLAYING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            states[PlayerState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            states[PlayerState.BUFFERING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            states[PlayerState.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$player$PlayerState = states;
        // Numbering follows the switch order, not declaration order: SUPERSEDED, declared last,
        // gets 1, and READY, at ordinal 0, gets 3, so engineStates reads {3, 2, 1}.
        int[] engineStates = new int[EngineState.values().length];
        try {
            engineStates[EngineState.SUPERSEDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            engineStates[EngineState.UNAVAILABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            engineStates[EngineState.READY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$tts$EngineState = engineStates;
        // VoiceSource cases are LOCAL 1, WAITING_AI 2 and UNAVAILABLE 3.
        int[] sources = new int[VoiceSource.values().length];
        try {
            sources[VoiceSource.LOCAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sources[VoiceSource.WAITING_AI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sources[VoiceSource.UNAVAILABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$speech$source$VoiceSource = sources;
        // Only UNIFIED (1) and SYSTEM (2) get cases; any other EngineMode constant stays 0.
        int[] modes = new int[EngineMode.values().length];
        try {
            modes[EngineMode.UNIFIED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            modes[EngineMode.SYSTEM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$speech$text$EngineMode = modes;
        // NONE, at ordinal 0, receives 4, so by ordinal the array reads {4, 1, 2, 3}.
        int[] stallReasons = new int[StallReason.values().length];
        try {
            stallReasons[StallReason.SERVICE_DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stallReasons[StallReason.PLAYBACK_OUTPUT_STALLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stallReasons[StallReason.SYNTHESIS_STALLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stallReasons[StallReason.NONE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$tts$StallReason = stallReasons;
        // DispatchOutcome is numbered in declaration order, so the array reads {1, 2, 3, 4, 5}.
        int[] outcomes = new int[DispatchOutcome.values().length];
        try {
            outcomes[DispatchOutcome.DISPATCH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            outcomes[DispatchOutcome.DEFER_NO_HOST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            outcomes[DispatchOutcome.DEFER_MANUAL_NAVIGATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            outcomes[DispatchOutcome.HOLD_PAUSED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            outcomes[DispatchOutcome.DROP_INACTIVE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$tts$DispatchOutcome = outcomes;
    }
}
