/*
 * Resume frame for ReaderSupport.resolveAndNavigate that holds an Href, a ReaderLinkRouter and a
 * page number between suspensions. It keeps no owner object and re-enters resolveAndNavigate with
 * all five leading arguments null.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import direction.Href;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderBookContinuation extends ContinuationImpl {
    public Href text;
    public ReaderLinkRouter highlighter;
    public int page;
    public Object result;
    public int label;

    public ReaderBookContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReaderSupport.resolveAndNavigate(null, null, null, null, null, this);
    }
}
