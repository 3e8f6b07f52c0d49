package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

import app.tts.TtsPageTextSnapshot;

/** Continuation state of ReadiumReaderActivity.loadTtsPageText. */
public final class ReaderLocatorContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public BookContent L$1;
  public String L$2;
  public String L$3;
  public TtsPageTextSnapshot L$4;
  public Object result;
  public int base;
  public final ReadiumReaderActivity this$0;

  public ReaderLocatorContinuation2(ReadiumReaderActivity readiumReaderActivity,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = readiumReaderActivity;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // Resumed values are kept in result here rather than in preRandomChapterTitle.
    this.result = obj;
    // Sets the top bit of base, then calls loadTtsPageText with this continuation, two nulls and
    // false.
    this.base |= Integer.MIN_VALUE;
    Set set = ReadiumReaderActivity.SHARED_SET;
    return this.this$0.loadTtsPageText(null, null, false, this);
  }
}
