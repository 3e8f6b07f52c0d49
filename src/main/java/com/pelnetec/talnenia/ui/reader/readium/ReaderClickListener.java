package com.pelnetec.talnenia.ui.reader.readium;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import com.pelnetec.talnenia.ui.read.NoteMarkFragment;

/**
 * variant 0 forwards to handleViewClick. Any other value opens the note and mark dialog for the
 * current fold window.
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
            default:
                ReadiumReaderActivity readiumReaderActivity = this.this$0;
                NoteFoldWindow noteFoldWindow = readiumReaderActivity.noteFoldWindow;
                // With no fold window set, the click does nothing and is not tracked.
                if (noteFoldWindow != null) {
                    readiumReaderActivity.trackNoteEvent("open", "shown", noteFoldWindow, readiumReaderActivity.noteEventSource);
                    NoteMarkFragment noteMarkFragment = new NoteMarkFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("ResourceId", readiumReaderActivity.resourceId);
                    bundle.putInt("PathIndex", noteFoldWindow.pathIndex);
                    // putStringArrayList needs an ArrayList, so the note ids are copied into one.
                    bundle.putStringArrayList("NoteIds", new ArrayList<>(noteFoldWindow.noteIds));
                    noteMarkFragment.setArguments(bundle);
                    // Both listeners are set before showDialog, so the dialog has them from its
                    // first display.
                    noteMarkFragment.noteListener = new DecorationGrouper(10);
                    noteMarkFragment.onDismissCallback = new ReaderActivityAction(readiumReaderActivity, 29);
                    noteMarkFragment.showDialog(readiumReaderActivity.getSupportFragmentManager(), "BookNoteAndMarkDialog");
                    return;
                }
                return;
        }
    }
}
