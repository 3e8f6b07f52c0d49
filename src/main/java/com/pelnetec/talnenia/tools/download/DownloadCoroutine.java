/*
 * Holds the state of a suspended DownloadSession.submitReady call, keeping ready and session
 * across the pause. On resume it stores the result, sets the sign bit of label and calls
 * submitReady again with a null first argument. That re-entered call then has only these fields to
 * go on.
 */
package com.pelnetec.talnenia.tools.download;

public final class DownloadCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public ReadyState ready;
   public DownloadSession3 session;
   public Object result;
   public int label;
   public final DownloadSession owner;

   public DownloadCoroutine(DownloadSession downloadSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.owner = downloadSession;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.owner.submitReady(null, this);
   }
}
