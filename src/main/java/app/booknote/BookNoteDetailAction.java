/*
 * A no-argument function object that, when invoked, has its BookNoteDetailActivity start a trial
 * book download with a loading indicator, passing the stored trial URL and result callback.
 */
package app.booknote;

import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BookNoteDetailAction implements Function0 {
    /**
     * Selects the switch branch, but every value, including unknown ones, ends in the same
     * download call.
     */
    public final int actionId;
    public final Function1 callback;
    public final BookNoteDetailActivity owner;
    public final String trialUrl;

    public BookNoteDetailAction(BookNoteDetailActivity bookNoteDetailActivity, String str, Function1 function1, int i) {
        this.actionId = i;
        this.owner = bookNoteDetailActivity;
        this.trialUrl = str;
        this.callback = function1;
    }

    @Override
    public final Object invoke() {
        // Ids 0 to 2 read the activity's CLASS_INIT field first; 3 and any other id go straight to
        // the download.
        switch (this.actionId) {
            case 0:
            case 1:
            case 2:
                // Reading the field forces the activity class to be initialized.
                int i = BookNoteDetailActivity.CLASS_INIT;
                this.owner.startTrialBookDownloadWithLoading(this.callback, this.trialUrl);
                return Unit.INSTANCE;
            case 3:
                this.owner.startTrialBookDownloadWithLoading(this.callback, this.trialUrl);
                return Unit.INSTANCE;
            default:
                this.owner.startTrialBookDownloadWithLoading(this.callback, this.trialUrl);
                return Unit.INSTANCE;
        }
    }
}
