/*
 * Saves the state of the static ReadiumReaderActivity.navigateTo across suspension: the navigator,
 * locator, position, title and scope, plus the last result and the label. invokeSuspend stores the
 * resumed value, sets the sign bit of label to mark a resumption and re-enters navigateTo.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlinx.coroutines.CoroutineScope;
import direction.Locator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NavigateContinuation extends ContinuationImpl {
    public ReaderNavigator book;
    public int label;
    public Locator locator;
    public int position;
    public Object result;
    public CoroutineScope scope;
    public String title;
    public final ReadiumReaderActivity this$0;

    public NavigateContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.navigateTo(this.this$0, null, null, null, 0, null, this);
    }
}
