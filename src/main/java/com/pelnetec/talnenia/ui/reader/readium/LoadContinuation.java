/*
 * Saves the state of the static ReadiumImagePageCache.loadAndCachePage across suspension: an
 * index, a key, a Holder, the last result and the label. invokeSuspend re-enters loadAndCachePage
 * with the cache and this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.callbacks.Holder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public int index;
    public String key;
    public int label;
    public Object result;
    public final ReadiumImagePageCache this$0;
    public Holder vol;

    public LoadContinuation(ReadiumImagePageCache readiumImagePageCache, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumImagePageCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumImagePageCache.loadAndCachePage(this.this$0, null, 0, null, 0L, this);
    }
}
