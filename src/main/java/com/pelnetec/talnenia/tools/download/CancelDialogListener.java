/*
 * Handles a dialog cancel for one of two targets, chosen by kind: kind 0 treats target as a
 * ConsentDialog, and any other kind treats it as a coroutine Job and cancels it.
 */
package com.pelnetec.talnenia.tools.download;

import android.content.DialogInterface;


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
            DownloadPrompt prompt = consentDialog.pending.getValue();
            if (prompt != null) {
               // Backing out of the consent dialog while a prompt is pending counts as choosing
               // WAIT_NON_METERED; with no pending prompt nothing happens.
               consentDialog.choose(prompt, MeteredWaitPolicy.WAIT_NON_METERED);
               return;
            }
            return;
         default:
            ((kotlinx.coroutines.Job) this.target).cancel((java.util.concurrent.CancellationException) null);
      }
   }
}
