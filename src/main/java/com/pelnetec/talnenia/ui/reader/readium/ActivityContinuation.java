package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Resume frame for ReadiumReaderActivity.awaitPendingAction. It stores the result, sets the
 * label's sign bit, and re-enters with this frame.
 */
public final class ActivityContinuation extends ct.c_2 {
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public ActivityContinuation(ReadiumReaderActivity readiumReaderActivity, ct.c_2 continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.awaitPendingAction(this.this$0, null, this);
    }
}
