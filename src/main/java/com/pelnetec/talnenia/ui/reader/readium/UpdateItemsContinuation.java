/*
 * Saves the state of ReadiumReaderActivity.updateItems across suspension: the item list, a time in
 * milliseconds and the ints count, start, end and index, plus the last result and the label.
 * invokeSuspend re-enters updateItems with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateItemsContinuation extends ContinuationImpl {
    public int count;
    public int end;
    public int index;
    public List items;
    public int label;
    public Object result;
    public int start;
    public final ReadiumReaderActivity this$0;
    public long timeMillis;

    public UpdateItemsContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateItems(null, 0L, this);
    }
}
