/*
 * Keeps the resume state of AppComponent.loadLayoutCache: a page-count request snapshot, an
 * AtomicInteger counter and an AtomicReference holder live here between suspensions.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.core3.AppComponent;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LayoutCacheContinuation extends ContinuationImpl {
    public PageCountRequest snapshot;
    public AtomicInteger counter;
    public AtomicReference holder;
    public Object result;
    public int label;
    public final AppComponent component;

    public LayoutCacheContinuation(AppComponent appComponent, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.component = appComponent;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells the re-entered loadLayoutCache that this is a resumption; its three
        // other arguments are passed as null.
        this.label |= Integer.MIN_VALUE;
        return this.component.loadLayoutCache(null, null, null, this);
    }
}
