/*
 * Runnable whose work depends on $funcId. With 0 it opens a ScriptureCardDialog for link using the
 * activity's scripture settings. Any other value asks the activity to rescroll under a key built
 * from link.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import com.pelnetec.talnenia.ui.read.ScriptureCardDialog;

public final class CardLoadRunnable implements Runnable {
    public final int $funcId;
    public final ReadiumReaderActivity activity;
    public final String link;

    public CardLoadRunnable(ReadiumReaderActivity readiumReaderActivity, String str, int i) {
        this.$funcId = i;
        this.activity = readiumReaderActivity;
        this.link = str;
    }

    @Override
    public final void run() {
        switch (this.$funcId) {
            case 0: {
                Object result;
                // The dialog is shown before load is called, and any throwable from construction,
                // show or load is kept in result instead of propagating, so this branch does not
                // throw.
                try {
                    ScriptureCardDialog dialog = new ScriptureCardDialog(this.activity);
                    result = dialog;
                    dialog.setOnDismissListener(new ReaderDismissListener(this.activity, 1));
                    dialog.show();
                    dialog.load(this.link, this.activity.scriptureSettings);
                } catch (Throwable e) {
                    result = n8.a_2.n(e);
                }
                // A non-null value from vs.o_2.a is logged together with the link; otherwise
                // nothing is logged.
                Throwable error = vs.o_2.a(result);
                if (error != null) {
                    v9.Logger2.e("ReadiumReaderActivity",
                            "[READER] 经文卡片加载失败 link=" + this.link + ": " + error);
                }
                return;
            }
            default:
                // Example: the link "abc" gives the key "search_rescroll_abc".
                this.activity.requestRescroll("search_rescroll_" + this.link);
                return;
        }
    }
}
