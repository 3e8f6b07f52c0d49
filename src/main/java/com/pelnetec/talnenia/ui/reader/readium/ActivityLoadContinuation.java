/*
 * Coroutine frame for ReadiumReaderActivity.awaitLoad. When resumed, it stores the resume value,
 * flags its label and calls awaitLoad again with itself, so that call continues with the same
 * frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ActivityLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public long J$0;
  public Object preRandomChapterTitle;
  public int base;
  public final ReadiumReaderActivity this$0;

  public ActivityLoadContinuation(ReadiumReaderActivity readiumReaderActivity,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = readiumReaderActivity;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.preRandomChapterTitle = obj;
    // By Kotlin's coroutine convention, setting the sign bit of the label marks this frame as one
    // being resumed.
    this.base |= Integer.MIN_VALUE;
    return ReadiumReaderActivity.awaitLoad(this.this$0, 0L, null, this);
  }
}
