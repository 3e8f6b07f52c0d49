/*
 * Captures four booleans, a PlayerPalette and five callbacks. On each invoke it forwards them in
 * constructor order to TtsPanelUiKt.TtsFullPlayerControls with the given Composer, then returns
 * Unit.
 */
package app.tts2;

import androidx.compose.runtime.Composer;
import app.runtime.ComposeStates;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PlayerControlsLambda implements Function2 {
    public final boolean isPlaying;
    public final boolean isPaused;
    public final boolean isLoading;
    public final boolean isError;
    public final PlayerPalette state;
    public final Function0 onPlay;
    public final Function0 onPause;
    public final Function0 onStop;
    public final Function0 onSeekForward;
    public final Function0 onSeekBack;

    public PlayerControlsLambda(boolean isPlaying, boolean isPaused, boolean isLoading, boolean isError, PlayerPalette state, Function0 onPlay, Function0 onPause, Function0 onStop, Function0 onSeekForward, Function0 onSeekBack, int changed) {
        this.isPlaying = isPlaying;
        this.isPaused = isPaused;
        this.isLoading = isLoading;
        this.isError = isError;
        this.state = state;
        this.onPlay = onPlay;
        this.onPause = onPause;
        this.onStop = onStop;
        this.onSeekForward = onSeekForward;
        this.onSeekBack = onSeekBack;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // composerArg must be a Composer. Anything else throws ClassCastException here, before any
        // UI code runs.
        Composer composer = (Composer) composerArg;
        boolean playing = this.isPlaying;
        // The flag argument comes from a fixed constant run through updateChangedFlags, not from
        // changedArg, so every replay sends the same value.
        TtsPanelUiKt.TtsFullPlayerControls(playing, this.isPaused, this.isLoading, this.isError, this.state, this.onPlay, this.onPause, this.onStop, this.onSeekForward, this.onSeekBack, composer, ComposeStates.updateChangedFlags(805306369));
        return Unit.INSTANCE;
    }
}
