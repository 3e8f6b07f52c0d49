/*
 * Coroutine frame for the static DrmFileOpener.openBook, keeping an artifact identity and session
 * telemetry across suspensions, plus the last result and the resume label.
 */
package com.pelnetec.talnenia.drm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import resource.ArtifactIdentity;

public final class StartContinuation extends ContinuationImpl {
   public ArtifactIdentity identity;
   public DrmSessionTelemetry telemetry;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags label's sign bit and then re-enters openBook with this frame.
      this.label |= Integer.MIN_VALUE;
      return DrmFileOpener.openBook(null, null, null, this);
   }

   public StartContinuation(Continuation completion) {
      super(completion);
   }
}
