/*
 * Coroutine frame for ReadiumReaderActivity.syncReaderState. On resume it saves the result, sets
 * the label's sign bit and calls syncReaderState again with this frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public final class ReaderStateContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Object preRandomChapterTitle;
  public int base;
  public final ReadiumReaderActivity this$0;

  public ReaderStateContinuation2(ReadiumReaderActivity readiumReaderActivity,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = readiumReaderActivity;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.preRandomChapterTitle = obj;
    this.base |= Integer.MIN_VALUE;
    Set set = ReadiumReaderActivity.SHARED_SET;
    // Every resume re-enters with false as the first argument.
    return this.this$0.syncReaderState(false, this);
  }
}
