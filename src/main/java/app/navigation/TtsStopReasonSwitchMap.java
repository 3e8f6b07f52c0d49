/*
 * Switch lookup tables built once in a static initializer, turning an enum constant's ordinal into
 * a dense case number starting at 1. Code that switches on a TtsStopReason indexes the public
 * array with the reason's ordinal and branches on the result; a slot left at 0 falls to the
 * default branch.
 */
package app.navigation;

import playback.PlaybackState;
import app.tts3.VoiceInstallIntent;

public abstract class TtsStopReasonSwitchMap {
    public static final int[] $SwitchMap$navigation$TtsStopReason;

    static {
        // Sized from the enum at run time, so constants added later keep slot 0. With the order
        // shown, DRIFT_DETECTOR_HARD_RESET has ordinal 2, so iArr[2] becomes 3.
        int[] iArr = new int[TtsStopReason.values().length];
        // Each store sits in its own try so that a constant absent from the enum at run time
        // raises NoSuchFieldError, which skips only that entry and leaves the others filled.
        try {
            iArr[TtsStopReason.USER_NAVIGATED_AWAY_FROM_TTS_PAGE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[TtsStopReason.PLAYBACK_STATE_NON_PLAYING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[TtsStopReason.DRIFT_DETECTOR_HARD_RESET.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[TtsStopReason.TRIAL_BOUNDARY_REACHED_TO_STOP.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        int[] settingsTargets = new int[VoiceInstallIntent.values().length];
        try {
            settingsTargets[VoiceInstallIntent.ENGINE_INSTALL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            settingsTargets[VoiceInstallIntent.GENERIC_INSTALL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            settingsTargets[VoiceInstallIntent.ACCESSIBILITY_SETTINGS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            settingsTargets[VoiceInstallIntent.GENERAL_SETTINGS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        int[] playbackStates = new int[PlaybackState.values().length];
        try {
            playbackStates[PlaybackState.LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.BUFFERING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.PLAYING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.PAUSED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.IDLE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStates[PlaybackState.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        // Only the stop-reason table is kept in the field.
        $SwitchMap$navigation$TtsStopReason = iArr;
    }
}
