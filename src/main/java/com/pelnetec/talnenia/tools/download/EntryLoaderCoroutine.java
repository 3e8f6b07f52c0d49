/*
 * Holds the state of a suspended DownloadManager2.enqueueFiles call that walks a set of keys. The
 * keys, iterator and current key, together with fileKey and entry, let the loop go on from where
 * it paused. On resume it sets the sign bit of label and calls enqueueFiles again with a null
 * request, so the method must draw on these fields.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Set;

public final class EntryLoaderCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public SubmitRequest request;
   public Set keys;
   public Iterator iterator;
   public String key;
   public FileKey fileKey;
   public DownloadEntry entry;
   public Object result;
   public int label;
   public final DownloadManager2 manager;

   public EntryLoaderCoroutine(DownloadManager2 downloadManager2, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.manager = downloadManager2;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return this.manager.enqueueFiles(null, this);
   }
}
