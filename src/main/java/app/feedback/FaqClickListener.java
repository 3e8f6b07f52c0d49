/*
 * A click handler bound to one FaqArticleDetailActivity and a fixed long value, which each click
 * passes to the activity's loadArticle.
 */
package app.feedback;

import android.view.View;

import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity;

public final class FaqClickListener implements View.OnClickListener {
    public final FaqArticleDetailActivity activity;
    public final long lastClickTime;
    
    public FaqClickListener(FaqArticleDetailActivity activity, long lastClickTime) {
        this.activity = activity;
        // The value is captured once, so every click calls loadArticle with the same argument, and
        // the clicked view is ignored.
        this.lastClickTime = lastClickTime;
    }
    
    @java.lang.Override()
    public final void onClick(View v) {
        int stable = FaqArticleDetailActivity.$stable;
        activity.loadArticle(lastClickTime);
    }
}
