package app.store;

import java.util.Set;

/** Members of DialogDismissHandler that nothing in the app calls; moved out unchanged: they need classes that exist nowhere
 * (textselect.TextSelectMenu, app.dialog.DialogCallback). */
// imports they used: app.dialog.DialogCallback, textselect.TextSelectMenu, ReadiumReaderActivity, ReadiumSelectionHandler,
// com.pelnetec.talnenia.ui.read.ReaderSelectionListener, java.util.Set
final class DialogDismissHandlerPending {
    public Object target;

    public final void onDismiss(int actionId) {
        switch (actionId) {
            case 4:
                DialogCallback dialogCallback = (DialogCallback) this.target;
                dialogCallback.callback.invoke();
                return;
            default:
                TextSelectMenu textSelectMenu = (TextSelectMenu) this.target;
                textSelectMenu.setTextOperateViewShowState(false);
                ReaderSelectionListener onBookNoteActionListener = textSelectMenu.getOnBookNoteActionListener();
                // With no listener only the menu state is reset. A listener that is present is
                // cast to ReadiumSelectionHandler.
                if (onBookNoteActionListener != null) {
                    ReadiumReaderActivity readiumReaderActivity = ((ReadiumSelectionHandler) onBookNoteActionListener).activity;
                    Set set = ReadiumReaderActivity.READER_SET;
                    readiumReaderActivity.hideSelectionMenu();
                    return;
                }
                return;
        }
    }
}
