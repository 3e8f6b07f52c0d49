/*
 * Keeps the suspended state of FixedPageHost.scheduleDownloads. iterator and index hold the loop
 * position so iteration continues where it paused, and invokeSuspend sets label's resume flag
 * before calling scheduleDownloads again.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Iterator;

/** Continuation state of FixedPageHost.scheduleDownloads. */
public final class DownloadScheduler extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Iterator iterator;
    public int index;
    public Object result;
    public final FixedPageHost host;
    public int label;
    public DownloadScheduler(FixedPageHost host, kotlin.coroutines.jvm.internal.ContinuationImpl k) { super(k); this.host = host; }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return host.scheduleDownloads(this);
    }
}
