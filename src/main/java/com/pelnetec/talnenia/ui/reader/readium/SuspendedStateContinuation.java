/*
 * Coroutine frame for CredentialService.transformWithCache. On resume it saves the result, flags
 * the label and calls transformWithCache again with this frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import credential2.CredentialService;

public final class SuspendedStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public String chapterHref;
  public long J$0;
  public Object preRandomChapterTitle;
  public int base;
  public final CredentialService this$0;

  public SuspendedStateContinuation(CredentialService credentialService,
      kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
    super(continuationImpl);
    this.this$0 = credentialService;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.preRandomChapterTitle = obj;
    // By Kotlin's convention, setting the sign bit marks this frame as one being resumed, so
    // transformWithCache reuses it.
    this.base |= Integer.MIN_VALUE;
    return this.this$0.transformWithCache(null, this);
  }
}
