/*
 * Holds the state of a suspended DispatchHolder.downloadResource call, keeping task, callback,
 * key, pendingTask and timestamp across pauses. On resume it stores the result, sets the sign bit
 * of label and calls the static method again with null arguments. A DrmPrepareException from that
 * call passes straight out of invokeSuspend.
 */
package com.pelnetec.talnenia.tools.download;

import app.entity.DownloadTask;
import app.holder.DispatchHolder;
import kotlin.jvm.functions.Function0;
import entity.store.serializers.Timestamp2;

public final class KeyedCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public DownloadTask task;
   public Function0 callback;
   public String key;
   public DownloadTask pendingTask;
   public Timestamp2 timestamp;
   public Object result;
   public int label;
   public final DispatchHolder holder;

   public KeyedCoroutine(DispatchHolder dispatchHolder, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      super(continuation);
      this.holder = dispatchHolder;
   }

   @Override
   public final Object invokeSuspend(Object obj) throws DrmPrepareException {
      this.result = obj;
      this.label |= Integer.MIN_VALUE;
      return DispatchHolder.downloadResource(this.holder, null, null, null, this);
   }
}
