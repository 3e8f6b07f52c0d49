/*
 * Coroutine frame for EncryptionKeyFetcher.readChannel, keeping the request context, length and
 * channel across suspensions, plus the last result and the resume label.
 */
package com.pelnetec.talnenia.drm;

import http.RequestContext;
import io.ktor.utils.io.r;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ByteChannelContinuation extends ContinuationImpl {
   public RequestContext context;
   public Long length;
   public r channel;
   public Object result;
   public int label;
   public final EncryptionKeyFetcher fetcher;

   public ByteChannelContinuation(EncryptionKeyFetcher fetcher, Continuation completion) {
      super(completion);
      this.fetcher = fetcher;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags label's sign bit and then re-enters readChannel with this frame, with null as its
      // first argument.
      this.label |= Integer.MIN_VALUE;
      return EncryptionKeyFetcher.readChannel(this.fetcher, null, this);
   }
}
