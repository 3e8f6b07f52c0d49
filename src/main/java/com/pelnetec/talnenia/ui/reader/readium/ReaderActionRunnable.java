/*
 * A no-argument callback that updates the reader activity's toolbar from a ReaderToolbarLayout,
 * with the branch picked by kind. Kind 0 always applies the layout's toolbar visibility. Any other
 * kind refreshes the toolbar only while the TTS full player is visible. Both branches return Unit.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

import app.reader.option.ReaderToolbarLayout;
import app.tts2.TtsPlayerUiState;
import app.tts2.TtsUiCoordinator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReaderActionRunnable implements Function0 {

    public final int kind;
    public final ReadiumReaderActivity activity;
    public final ReaderToolbarLayout item;

    public ReaderActionRunnable(ReadiumReaderActivity readiumReaderActivity, ReaderToolbarLayout readerToolbarLayout, int i) {
        this.kind = i;
        this.activity = readiumReaderActivity;
        this.item = readerToolbarLayout;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        ReaderToolbarLayout readerToolbarLayout = this.item;
        ReadiumReaderActivity readiumReaderActivity = this.activity;
        switch (i) {
            case 0: {
                Set set = ReadiumReaderActivity.REGISTERED_KEYS;
                readiumReaderActivity.applyToolbarVisibility(readerToolbarLayout.isToolbarVisible());
                return Unit.INSTANCE;
            }
            default: {
                // getValue takes a snapshot of the TTS UI state when invoke runs. A later change
                // needs another invoke.
                TtsPlayerUiState uiState = TtsUiCoordinator.INSTANCE.getStateFlow().getValue();
                if (uiState.isFullPlayerVisible()) {
                    Set set2 = ReadiumReaderActivity.REGISTERED_KEYS;
                    readiumReaderActivity.refreshToolbarLayout(readerToolbarLayout, true, readerToolbarLayout.isToolbarVisible());
                }
                return Unit.INSTANCE;
            }
        }
    }
}
