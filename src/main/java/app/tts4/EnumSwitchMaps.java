/*
 * Builds five int tables when the class loads. Each table is indexed by the ordinal of an enum
 * constant and holds a case number starting at 1, so callers can branch on a plain int. The field
 * names differ from the enums they index: PlayerHint uses PromptType ordinals, InsetStrategy uses
 * ViewportMode, PlaybackCommand uses PlaybackAction, and SetupIntentType uses VoiceInstallIntent.
 * Only PlayerState matches its field name.
 */
package app.tts4;

import app.player.PlaybackAction;
import app.player.PlayerState;
import app.navigation.ViewportMode;
import app.navigation.PromptType;
import app.tts3.VoiceInstallIntent;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$app$playerui$PlayerHint;
    public static final int[] $SwitchMap$app$playerui$InsetStrategy;
    public static final int[] $SwitchMap$app$player$PlaybackCommand;
    public static final int[] $SwitchMap$app$player$PlayerState;
    public static final int[] $SwitchMap$app$ttssetup$SetupIntentType;

    static {
        // Each table is sized to values().length, so every ordinal is a valid index, and any
        // constant that is not listed keeps the default 0.
        int[] hintMap = new int[PromptType.values().length];
        // Each entry has its own try, so a constant missing at run time throws NoSuchFieldError
        // for that one entry only. That entry stays 0 and the rest still fill.
        try {
            hintMap[PromptType.TRIAL_END.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            hintMap[PromptType.EMPTY_TIP.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            hintMap[PromptType.BOOK_COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$playerui$PlayerHint = hintMap;
        int[] insetMap = new int[ViewportMode.values().length];
        try {
            insetMap[ViewportMode.CONTENT_INSET.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            insetMap[ViewportMode.STABLE_VIEWPORT.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$playerui$InsetStrategy = insetMap;
        int[] commandMap = new int[PlaybackAction.values().length];
        try {
            commandMap[PlaybackAction.PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            commandMap[PlaybackAction.RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            commandMap[PlaybackAction.START.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$player$PlaybackCommand = commandMap;
        // For example, PLAYING maps to 1, BUFFERING to 3 and ERROR to 6. Any PlayerState constant
        // not named here maps to 0.
        int[] stateMap = new int[PlayerState.values().length];
        try {
            stateMap[PlayerState.PLAYING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            stateMap[PlayerState.LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            stateMap[PlayerState.BUFFERING.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            stateMap[PlayerState.PAUSED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            stateMap[PlayerState.IDLE.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            stateMap[PlayerState.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$player$PlayerState = stateMap;
        // The numbers 1 to 4 are case labels in the order listed, not the constants' own ordinals.
        int[] setupMap = new int[VoiceInstallIntent.values().length];
        try {
            setupMap[VoiceInstallIntent.ENGINE_INSTALL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            setupMap[VoiceInstallIntent.GENERIC_INSTALL.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            setupMap[VoiceInstallIntent.ACCESSIBILITY_SETTINGS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            setupMap[VoiceInstallIntent.GENERAL_SETTINGS.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$ttssetup$SetupIntentType = setupMap;
    }
}
