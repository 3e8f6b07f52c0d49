/*
 * Suspension frame for AppStartupChecker.check that keeps a ChapterItem, an Href and one int
 * local. invokeSuspend stores the resumed value and calls check again, with placeholder arguments,
 * passing this frame.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import direction.ChapterItem;

import model.Href;

public final class ContinuationE extends ContinuationImpl {
    public ChapterItem L$0;
    public Href L$1;
    public int I$0;
    public Object result;
    public int label;
    public final AppStartupChecker this$0;

    public ContinuationE(AppStartupChecker appStartupChecker, ContinuationImpl completion) {
        super(completion);
        this.this$0 = appStartupChecker;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells check that this frame is being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.check(null, 0, null, this);
    }
}
