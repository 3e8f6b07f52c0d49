package com.pelnetec.talnenia.tools.download;

import android.content.DialogInterface;

import app.callbacks.DispatchingSuspendLambda;

/**
 * kind decides how target is cast. A mismatched kind and target fails with ClassCastException.
 */
public final class CancelDialogListener implements DialogInterface.OnCancelListener {

   public final int kind;

   public final Object target;

   public CancelDialogListener(final int kind, final Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      switch (this.kind) {
         case 0:
            ConsentDialog consentDialog = (ConsentDialog) this.target;
            // Cancelling counts as choosing WAIT_NON_METERED for the pending prompt. If no prompt
            // is pending, nothing happens.
            DownloadPrompt prompt = (DownloadPrompt) consentDialog.pending.getValue();
            if (prompt != null) {
               MeteredWaitPolicy meteredWaitPolicy = MeteredWaitPolicy.WAIT_NON_METERED;
               tw.d0_2.C(androidx.lifecycle.h1_2.f(consentDialog.owner), lm.m.c, null, new DispatchingSuspendLambda(consentDialog, prompt, meteredWaitPolicy, null, 5), 2);
               return;
            }
            return;
         default:
            ((tw.f1_2) this.target).i(null);
      }
   }
}
