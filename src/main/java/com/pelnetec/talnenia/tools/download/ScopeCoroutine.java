/*
 * Holds the state of a suspended DownloadManager2.suspendFile call, keeping the
 * CompletableDeferred being awaited. On resume it sets the sign bit of label and calls suspendFile
 * with two nulls and this object.
 */
package com.pelnetec.talnenia.tools.download;

public final class ScopeCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public kotlinx.coroutines.CompletableDeferred waiter;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public ScopeCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.suspendFile(null, null, this);
   }
}
