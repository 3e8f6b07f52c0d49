/*
 * Coroutine frame for DrmFileOpener.openOfflineBook, keeping the open request, resource reference,
 * callback, resource file and artifact identity across suspensions, plus the last result and the
 * resume label.
 */
package com.pelnetec.talnenia.drm;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import resource.ArtifactIdentity;
import resource.ResourceFile;
import drm.UserResourceRef;

public final class LicenseContinuation extends ContinuationImpl {
   public OfflineOpenRequest request;
   public UserResourceRef ref;
   public Function0 callback;
   public ResourceFile file;
   public ArtifactIdentity identity;
   public Object result;
   public int label;
   public final DrmFileOpener opener;

   public LicenseContinuation(DrmFileOpener opener, ContinuationImpl completion) {
      super(completion);
      this.opener = opener;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags label's sign bit and then re-enters openOfflineBook with this frame, passing null
      // for its other three arguments.
      this.label |= Integer.MIN_VALUE;
      return this.opener.openOfflineBook(null, null, null, this);
   }
}
