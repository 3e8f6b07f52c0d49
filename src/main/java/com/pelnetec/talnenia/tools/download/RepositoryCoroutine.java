package com.pelnetec.talnenia.tools.download;

/**
 * Saved state for startTask. entry survives suspension, and label holds the step reached.
 */
public final class RepositoryCoroutine extends ct.c_2 {

   public DownloadEntry entry;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public RepositoryCoroutine(DownloadManager2 downloadManager2, ct.c_2 continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.startTask(null, this);
   }
}
