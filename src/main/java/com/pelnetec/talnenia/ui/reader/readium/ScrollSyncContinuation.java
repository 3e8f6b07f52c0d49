/*
 * Coroutine frame for ReadiumDiskCache.runWithTimeout. On resume it saves the result and calls
 * runWithTimeout again with this frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ScrollSyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object preRandomChapterTitle;
  public int base;
  public final ReadiumDiskCache this$0;

  public ScrollSyncContinuation(ReadiumDiskCache readiumDiskCache,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = readiumDiskCache;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.preRandomChapterTitle = obj;
    // The sign bit marks the frame as resumed, so runWithTimeout carries on in this frame.
    this.base |= Integer.MIN_VALUE;
    return this.this$0.runWithTimeout(null, null, null, this);
  }
}
