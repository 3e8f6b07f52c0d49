/*
 * Routes TrialEndDialog button clicks by the action id fixed at construction. Id 0 only dismisses
 * the dialog. Id 1 adds the book to the shelf or removes it, through the dialog's listener. Any
 * other id asks the listener to exit reading.
 */
package app.trial;

import android.view.View;
import app.tts4.TtsConfig;
import v9.Logger2;

public final class TrialEndDialogClickListener implements View.OnClickListener {
    public final int action;
    public final TrialEndDialog dialog;

    public TrialEndDialogClickListener(TrialEndDialog trialDialog, int actionId) {
        this.action = actionId;
        this.dialog = trialDialog;
    }

    @Override
    public final void onClick(View view) {
        int requestCode = this.action;
        TrialEndDialog dialog = this.dialog;
        switch (requestCode) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                // Set before the callback in this branch and in the exit branch; action 0 leaves
                // it untouched.
                dialog.isShowing = true;
                TrialEndCallback callback = dialog.listener;
                // If the book is already on the shelf, removeFromShelf runs; otherwise addToShelf
                // runs. Neither branch dismisses the dialog here.
                if (dialog.inShelf) {
                    Logger2.info("TrialEndDialog", "[TRIAL] 点击已在书架，弹出移除确认");
                    callback.removeFromShelf();
                } else {
                    Logger2.info("TrialEndDialog", "[TRIAL] 点击加入书架");
                    callback.addToShelf();
                }
                return;
            default:
                dialog.isShowing = true;
                // touches the TtsConfig singleton so it is initialized
                TtsConfig config = TtsConfig.INSTANCE;
                dialog.listener.exitReading();
                return;
        }
    }
}
