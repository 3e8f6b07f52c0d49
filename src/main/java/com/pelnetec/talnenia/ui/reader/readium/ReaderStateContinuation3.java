/*
 * Continuation frame for ReadiumReaderActivity.openPublication. Six reference slots (L$0 to L$5,
 * including an OpenRequest and the activity) and I$0 survive suspension. invokeSuspend stores the
 * result, flags label, and re-enters openPublication with null arguments.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderStateContinuation3 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public i00.j0_2 L$0;
    public i00.y_2 L$1;
    public wz.e0_2 L$2;
    public yn.x1_2 L$3;
    public OpenRequest L$4;
    public ReadiumReaderActivity L$5;
    public int I$0;
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public ReaderStateContinuation3(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.openPublication(null, null, this);
    }
}
