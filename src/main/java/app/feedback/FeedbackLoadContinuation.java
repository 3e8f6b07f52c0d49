/*
 * A Kotlin coroutine continuation for FeedbackDetailActivity.loadFeedback that keeps the result it
 * was resumed with and the step label, then re-enters loadFeedback with itself.
 */
package app.feedback;

import com.pelnetec.talnenia.ui.user.feedback.FeedbackDetailActivity;

public final class FeedbackLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final FeedbackDetailActivity activity;
    
    public FeedbackLoadContinuation(FeedbackDetailActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
    
    @java.lang.Override()
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        this.result = result;
        // Sets the sign bit of label while its low 31 bits keep the step value, then re-enters
        // loadFeedback with this object.
        label |= 0x80000000;
        return FeedbackDetailActivity.loadFeedback(activity, this);
    }
}
