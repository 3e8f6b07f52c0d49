/*
 * Resumable state for DecorationGrouper.createReaderView: it stores the resumed result and label,
 * then calls that method again with itself so the suspended call can go on.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import outcome.Outcome;

public final class OpenBookContinuation extends ContinuationImpl {
    public ReadiumReaderActivity L$0;
    public Object result;
    public int label;
    public final DecorationGrouper this$0;

    public OpenBookContinuation(DecorationGrouper decorationGrouper, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = decorationGrouper;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        Object objCreateReaderView;
        this.result = value;
        // Sets the sign bit of label, the Kotlin coroutine convention that marks this call as a
        // resume.
        this.label |= Integer.MIN_VALUE;
        objCreateReaderView = this.this$0.createReaderView(null, null, null, null, 0, null, null, null, this);
        // A suspension marker is passed back as is; any other result is wrapped in an Outcome.
        return objCreateReaderView == CoroutineSingletons.COROUTINE_SUSPENDED ? objCreateReaderView : new Outcome(objCreateReaderView);
    }
}
