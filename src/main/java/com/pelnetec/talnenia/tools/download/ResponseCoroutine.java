/*
 * Holds the state of a suspended DownloadManager2.admitTask call, keeping the entry, its
 * ReadyEntry and the DownloadJob across pauses. On resume it records the result, sets the sign bit
 * of label and calls admitTask again with null.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;

public final class ResponseCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public DownloadEntry entry;
   public ReadyEntry readyEntry;
   public DownloadJob job;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public ResponseCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.admitTask(null, this);
   }
}
