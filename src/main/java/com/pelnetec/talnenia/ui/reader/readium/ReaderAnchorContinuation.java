/*
 * Coroutine frame for ReadiumReaderActivity.resolveAnchor. On resume it saves the result, sets the
 * label's sign bit and calls resolveAnchor again with this frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public final class ReaderAnchorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object preRandomChapterTitle;
  public int base;
  public final ReadiumReaderActivity this$0;

  public ReaderAnchorContinuation(ReadiumReaderActivity readiumReaderActivity,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = readiumReaderActivity;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.preRandomChapterTitle = obj;
    // The sign bit marks the frame as resumed, so resolveAnchor keeps using this frame.
    this.base |= Integer.MIN_VALUE;
    Set set = ReadiumReaderActivity.SHARED_SET;
    return this.this$0.resolveAnchor(this);
  }
}
