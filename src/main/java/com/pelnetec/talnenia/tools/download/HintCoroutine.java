/*
 * Holds the state of a suspended call to owner.p. On resume it stores the result, sets the sign
 * bit of label and calls p again with nulls. Only session is kept across the pause.
 */
package com.pelnetec.talnenia.tools.download;

public final class HintCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public DownloadSession3 session;
   public Object result;
   public int label;
   public final io.sentry.hints.i_2 owner;

   public HintCoroutine(io.sentry.hints.i_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.owner.p(null, null, null, this);
   }
}
