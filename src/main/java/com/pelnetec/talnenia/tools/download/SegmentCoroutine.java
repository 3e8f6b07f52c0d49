/*
 * Holds the state of a suspended DownloadManager2.stopFile call, keeping the StopRequest, its
 * FileKey and the DownloadEntry across pauses. On resume it sets the sign bit of label and calls
 * stopFile again with a null request.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;

public final class SegmentCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public StopRequest request;
   public FileKey fileKey;
   public DownloadEntry entry;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public SegmentCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.stopFile(null, this);
   }
}
