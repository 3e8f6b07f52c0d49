/*
 * Holds the state of a suspended DownloadSession.runWhenBound call, keeping the session and the
 * action across the pause. On resume it sets the sign bit of label and calls runWhenBound on owner
 * with nulls, so that call works from these fields.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.jvm.functions.Function1;

public final class ManagerCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public DownloadSession3 session;
   public Function1 action;
   public Object result;
   public int label;
   public final DownloadSession owner;

   public ManagerCoroutine(DownloadSession downloadSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.owner = downloadSession;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.owner.runWhenBound(null, null, this);
   }
}
