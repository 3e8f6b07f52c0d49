/*
 * Responds to a tapped note by asking the activity to navigate to note.g. The navigation source is
 * labelled note and built from the activity's current position.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public final class NoteTapListener implements iq.a0_2 {
    public final ReadiumReaderActivity activity;
    public final int mode;

    public NoteTapListener(ReadiumReaderActivity readiumReaderActivity, int mode) {
        this.mode = mode;
        this.activity = readiumReaderActivity;
    }

    @Override
    public final void a(en.k2_2 note) {
        // Both branches make the same call, so the value of mode does not change the outcome.
        switch (this.mode) {
            case 0: {
                Set set = ReadiumReaderActivity.SHARED_KEYS;
                ReadiumReaderActivity readiumReaderActivity = this.activity;
                // The navigation source is built from currentPosition as read at tap time, before
                // navigateToNote runs.
                ReadiumReaderActivity.navigateToNote(readiumReaderActivity, note.g, null, null, null, readiumReaderActivity.buildNavigationSource(readiumReaderActivity.currentPosition, "note"), 14);
                return;
            }
            default: {
                Set set = ReadiumReaderActivity.SHARED_KEYS;
                ReadiumReaderActivity readiumReaderActivity2 = this.activity;
                ReadiumReaderActivity.navigateToNote(readiumReaderActivity2, note.g, null, null, null, readiumReaderActivity2.buildNavigationSource(readiumReaderActivity2.currentPosition, "note"), 14);
                return;
            }
        }
    }
}
