/*
 * Coroutine frame for DrmLicenseProvider.validateNext, holding a validation state, an iterator and
 * a plaintext scope across suspensions, plus the last result and the resume label.
 */
package com.pelnetec.talnenia.drm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
   public ValidationState state;
   public Iterator iterator;
   public DrmPlaintextScope scope;
   public Object result;
   public int label;
   public final DrmLicenseProvider provider;

   public IteratorContinuation(DrmLicenseProvider provider, ContinuationImpl completion) {
      super(completion);
      this.provider = provider;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags label's sign bit and then re-enters validateNext with this frame, with null as its
      // first argument.
      this.label |= Integer.MIN_VALUE;
      return this.provider.validateNext(null, this);
   }
}
