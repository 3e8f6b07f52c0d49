/*
 * Saves the state of ReadiumReaderActivity.scrollTo across suspension: the href, the navigator and
 * the ints count, start, end, index and x, plus the last result and the label. invokeSuspend
 * re-enters scrollTo with zeros and this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScrollToContinuation extends ContinuationImpl {
    public int count;
    public int end;
    public String href;
    public int index;
    public int label;
    public Object result;
    public ReaderNavigator scroll;
    public int start;
    public final ReadiumReaderActivity this$0;
    public int x;

    public ScrollToContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.scrollTo(0, 0, 0, this);
    }
}
