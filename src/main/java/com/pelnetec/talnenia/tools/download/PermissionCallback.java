/*
 * No-argument callback that passes the stored DownloadPrompt to action, with a MeteredWaitPolicy
 * chosen by kind: kind 0 sends ALLOW_METERED and any other kind sends WAIT_NON_METERED. Both
 * branches return Unit and discard action's own result.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PermissionCallback implements Function0 {

   public final int kind;

   public final Function2 action;
   public final DownloadPrompt download;

   public PermissionCallback(final Function2 function2, final DownloadPrompt downloadPrompt, final int kind) {
      this.kind = kind;
      this.action = function2;
      this.download = downloadPrompt;
   }

   @Override
   public final Object invoke() {
      // Kind 1 and kind -1 both take the default branch, so both ask to wait for a non-metered
      // network.
      switch (this.kind) {
         case 0:
            Function2 action0 = this.action;
            DownloadPrompt download0 = this.download;
            MeteredWaitPolicy meteredWaitPolicy = MeteredWaitPolicy.ALLOW_METERED;
            action0.invoke(download0, meteredWaitPolicy);
            return Unit.INSTANCE;
         default:
            Function2 action1 = this.action;
            DownloadPrompt download1 = this.download;
            MeteredWaitPolicy meteredWaitPolicy2 = MeteredWaitPolicy.WAIT_NON_METERED;
            action1.invoke(download1, meteredWaitPolicy2);
            return Unit.INSTANCE;
      }
   }
}
