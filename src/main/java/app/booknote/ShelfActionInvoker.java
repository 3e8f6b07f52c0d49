/*
 * A no-argument function object that, when invoked, has its NoteDetailHolder start a download for
 * the stored NoteEntity, after reading the holder's CLASS_INIT field.
 */
package app.booknote;

import com.pelnetec.talnenia.entity.NoteEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShelfActionInvoker implements Function0 {
    public final int actionId;
    public final NoteEntity book;
    public final NoteDetailHolder owner;

    public ShelfActionInvoker(NoteDetailHolder noteDetailHolder, NoteEntity noteEntity, int i) {
        this.actionId = i;
        this.owner = noteDetailHolder;
        this.book = noteEntity;
    }

    @Override
    public final Object invoke() {
        // Every actionId, 0 or otherwise, falls into the single branch, so the id never changes
        // the outcome.
        switch (this.actionId) {
            case 0:
            default:
                // Reading the field forces the holder class to be initialized.
                int i = NoteDetailHolder.CLASS_INIT;
                this.owner.startDownloadForNote(this.book);
                return Unit.INSTANCE;
        }
    }
}
