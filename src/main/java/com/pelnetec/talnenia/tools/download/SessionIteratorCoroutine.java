/*
 * Holds the state of a suspended DownloadManager2.scheduleNext call that steps through sessions;
 * session, iterator and index let the walk go on from where it paused. scheduleNext takes only
 * this object, so resuming just records the result and sets the sign bit of label.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;
import java.util.Iterator;

public final class SessionIteratorCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public DownloadSession3 session;
   public Iterator iterator;
   public int index;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public SessionIteratorCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.scheduleNext(this);
   }
}
