/*
 * Holds the state of a suspended DownloadManager.dispatchStatus call, keeping the
 * PreparationEvent, its FileKey and an error across the pause. On resume it calls dispatchStatus
 * again with a null event and this object.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.Continuation;

public final class LicenseCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public PreparationEvent event;
   public FileKey fileKey;
   public Throwable error;
   public Object result;
   public int label;
   public final DownloadManager manager;

   public LicenseCoroutine(DownloadManager downloadManager, Continuation continuation) {
      super(continuation);
      this.manager = downloadManager;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return DownloadManager.dispatchStatus(this.manager, null, this);
   }
}
