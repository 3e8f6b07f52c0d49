/*
 * Coroutine frame for LicenseVault.loadLicense, keeping a DrmFormat, the last result and the
 * resume label across suspensions.
 */
package com.pelnetec.talnenia.drm;

import app.epub.util.DrmFormat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandlerContinuation extends ContinuationImpl {
   public DrmFormat format;
   public Object result;
   public int label;
   public final LicenseVault vault;

   public HandlerContinuation(LicenseVault vault, ContinuationImpl completion) {
      super(completion);
      this.vault = vault;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Flags label's sign bit and then re-enters loadLicense with this frame.
      this.label |= Integer.MIN_VALUE;
      return this.vault.loadLicense(this);
   }
}
