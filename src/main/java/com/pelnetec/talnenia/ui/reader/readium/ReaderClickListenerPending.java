package com.pelnetec.talnenia.ui.reader.readium;

import android.os.Bundle;

import java.util.ArrayList;

import com.pelnetec.talnenia.ui.read.NoteMarkFragment;

/** Members of ReaderClickListener that nothing in the app calls (no code builds a ReaderClickListener); moved out
 * unchanged: they need ReaderActivityAction (kind 29), which exists nowhere, DecorationGrouper (kind 10, left out) and
 * NoteMarkFragment.showDialog, which exists nowhere. */
// old doc: "Any other value opens the note and mark dialog for the current fold window."
final class ReaderClickListenerPending {
    public int variant;
    public ReadiumReaderActivity this$0;

    public final void onClick(android.view.View view) {
        switch (this.variant) {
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
