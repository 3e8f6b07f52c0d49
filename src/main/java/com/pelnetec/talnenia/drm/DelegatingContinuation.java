/*
 * Coroutine frame for SpeechServiceHub.getDrmKey, keeping a saved key string, the last result and
 * the resume label across suspensions.
 */
package com.pelnetec.talnenia.drm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.speech.SpeechServiceHub;

public final class DelegatingContinuation extends ContinuationImpl {
   public String savedKey;
   public Object result;
   public int label;
   public final SpeechServiceHub hub;

   public DelegatingContinuation(SpeechServiceHub hub, ContinuationImpl completion) {
      super(completion);
      this.hub = hub;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Flags label's sign bit and then re-enters getDrmKey with this frame, with null as its
      // first argument.
      return this.hub.getDrmKey(null, this);
   }
}
