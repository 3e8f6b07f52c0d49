package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

/**
 * variant 0 forwards to handleViewClick. Any other value does nothing (its role, which opens the
 * note and mark dialog for the current fold window, is in ReaderClickListenerPending).
 */
public final class ReaderClickListener implements View.OnClickListener {
    public final int variant;
    public final ReadiumReaderActivity this$0;

    public ReaderClickListener(ReadiumReaderActivity readiumReaderActivity, int i) {
        this.variant = i;
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.this$0.handleViewClick();
                return;
        }
    }
}
