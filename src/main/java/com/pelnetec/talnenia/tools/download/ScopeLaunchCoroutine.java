/*
 * Holds the state of a suspended DownloadManager2.enqueueRequest call, keeping its
 * CompletableDeferred waiter across the pause. On resume it stores the result, sets the sign bit
 * of label and calls enqueueRequest again with four nulls and this object.
 */
package com.pelnetec.talnenia.tools.download;

public final class ScopeLaunchCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public kotlinx.coroutines.CompletableDeferred waiter;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public ScopeLaunchCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.enqueueRequest(null, null, null, null, this);
   }
}
