/*
 * Shows a text selection menu only if the selection that scheduled it is still current. The
 * constructor that takes the sequence first sets kind 0, which checks selectionSequence and the
 * selection state directly. The constructor that takes the activity first sets kind 1, which asks
 * isCurrentSelection. Either kind, when the check passes, makes the menu visible and calls
 * onSelectionMenuShown.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

import java.util.Set;

import textselect.TextSelectMenu;

public final class ViewVisibilityRunnable implements Runnable {

    public final int kind;
    public final long sequence;
    public final ReadiumReaderActivity activity;

    public final TextSelectMenu view;

    public ViewVisibilityRunnable(long j, ReadiumReaderActivity readiumReaderActivity, TextSelectMenu textSelectMenu) {
        this.kind = 0;
        this.sequence = j;
        this.activity = readiumReaderActivity;
        this.view = textSelectMenu;
    }

    @Override
    public final void run() {
        int i = this.kind;
        TextSelectMenu view = this.view;
        long sequence = this.sequence;
        ReadiumReaderActivity ac = this.activity;
        switch (i) {
            case 0:
                // For example, a runnable built with sequence 4 does nothing once a newer
                // selection has moved selectionSequence to 5. It also does nothing when selecting
                // has stopped or been cancelled.
                if (sequence == ac.selectionSequence && ac.selectionState.isSelecting && !ac.selectionState.isCancelled) {
                    view.setVisibility(View.VISIBLE);
                    ac.onSelectionMenuShown();
                }
                return;
            default:
                Set set = ReadiumReaderActivity.REGISTERED_KEYS;
                if (ac.isCurrentSelection(sequence)) {
                    view.setVisibility(View.VISIBLE);
                    ac.onSelectionMenuShown();
                }
                return;
        }
    }

    public ViewVisibilityRunnable(ReadiumReaderActivity readiumReaderActivity, long j, TextSelectMenu textSelectMenu) {
        this.kind = 1;
        this.activity = readiumReaderActivity;
        this.sequence = j;
        this.view = textSelectMenu;
    }
}
