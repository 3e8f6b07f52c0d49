/*
 * Runnable bound to a SearchActivity that does one of two jobs, chosen by mode. Mode 0 shows the
 * search-filter guide once; any other mode fills the search box from the "Keywords" intent extra
 * or else focuses it.
 */
package search.ui;

import com.pelnetec.talnenia.ui.store.search.SearchActivity;

import java.util.HashMap;

import app.epub.ValueDispatcher;
import app.dialog.SearchFilterGuideDialog;
import app.compat.AndroidUtils;
import app.prefs.PreferenceEditor;

public final class SearchActivityAction implements Runnable {
    public final SearchActivity activity;
    public final int mode;

    public SearchActivityAction(SearchActivity searchActivity, int mode) {
        this.mode = mode;
        this.activity = searchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentMode = this.mode;
        SearchActivity searchActivity = this.activity;
        switch (currentMode) {
            case 0:
                int emptyIndex = SearchActivity.EMPTY_INDEX;
                HashMap cache = PreferenceEditor.cache;
                // The flag defaults to true, so the guide appears on first entry. It is then
                // written as false below, so later runs skip it.
                if (ValueDispatcher.getAppConfig().getPreferences().getBoolean("FirstEnterSearchGuideShown", true)) {
                    int[] location = new int[2];
                    searchActivity.getFilterBarView().getLocationOnScreen(location);
                    // Places the dialog 20dp above the filter bar's top on screen. For example, a
                    // top of 40px with 20dp converting to 60px gives -20, which is clamped to 0.
                    int dpToPixels = location[1] - AndroidUtils.dpToPixels(20);
                    if (dpToPixels <= 0) {
                        dpToPixels = 0;
                    }
                    new SearchFilterGuideDialog(searchActivity, dpToPixels).show();
                    PreferenceEditor config = ValueDispatcher.getAppConfig();
                    config.getEditor().putBoolean("FirstEnterSearchGuideShown", false);
                    config.save();
                    return;
                }
                return;
            default:
                int unusedIndex = SearchActivity.EMPTY_INDEX;
                String stringExtra = searchActivity.getIntent().getStringExtra("Keywords");
                // Only a non-null, non-empty keyword triggers a search: the text is set, the
                // cursor moves to its end, and controllerSearch runs. Otherwise the box just takes
                // focus for typing.
                if (stringExtra != null) {
                    if (stringExtra.length() != 0) {
                        searchActivity.getSearchEditText().setText(stringExtra);
                        searchActivity.getSearchEditText().setSelection(stringExtra.length());
                        searchActivity.controllerSearch(null);
                        return;
                    }
                }
                searchActivity.getSearchEditText().requestFocus();
                return;
        }
    }
}
