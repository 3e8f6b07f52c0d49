/*
 * One keyboard action listener shared by three search screens. The kind value chooses which
 * activity class the host is cast to, and a search IME action runs that screen's search method
 * with a null argument. It returns true to consume the action; any other action id returns false,
 * so default editor handling still runs.
 */
package app.store.list;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.tts4.BaseActivity;

import com.pelnetec.talnenia.ui.read.search.BookSearchActivity;
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity;
import com.pelnetec.talnenia.ui.store.search.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * 0 selects ShelfSearchActivity, 1 selects SearchActivity, and any other value selects
     * BookSearchActivity. The host must be that class, or the cast throws ClassCastException.
     */
    public final int kind;
    public final BaseActivity host;

    /**
     * The host activity comes first, then the kind selector.
     */
    public SearchEditorActionListener(BaseActivity context, int id) {
        this.kind = id;
        this.host = context;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean result = false;
        switch(this.kind) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ShelfSearchActivity activity = (ShelfSearchActivity) this.host;
                    activity.search(null);
                    result = true;
                }
                return result;
            case 1:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchActivity activity = (SearchActivity) this.host;
                    activity.controllerSearch(null);
                    result = true;
                }
                return result;
            default:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BookSearchActivity activity = (BookSearchActivity) this.host;
                    activity.doSearch(null);
                    result = true;
                }
                return result;
        }
    }
}
