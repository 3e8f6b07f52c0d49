package app.diagnostics2;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelnetec.talnenia.R;

import app.callbacks.DispatchFunction0;
import app.trial.TrialDownloadingDialog;
import app.trial.TrialEndDialog;
import ui.toast.ToastUtils;

/**
 * One Runnable for several jobs; kind selects the job and fixes the type workQueue must have.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object workQueue;

    public BackgroundTask(int kind, Object workQueue) {
        this.kind = kind;
        this.workQueue = workQueue;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object workQueue = this.workQueue;
        switch (kind) {
            case 1:
                new AppExitReporter((Application) workQueue).reportExits();
                return;
            case 2:
                ((DispatchFunction0) workQueue).invoke();
                return;
            // Shows the failure toast even when the dialog is already gone; dismisses only a
            // showing dialog.
            case 3:
                TrialDownloadingDialog trialDownloadingDialog = (TrialDownloadingDialog) workQueue;
                ToastUtils.showShortToast(R.string.trial_downloading_failed);
                if (trialDownloadingDialog.isShowing()) {
                    trialDownloadingDialog.dismiss();
                    return;
                }
                return;
            default:
                TrialEndDialog trialEndDialog = (TrialEndDialog) workQueue;
                View view = trialEndDialog.backdropView;
                if (view != null) {
                    // Alpha is set to 0 before the fade starts, so the backdrop does not show at
                    // full opacity for a frame.
                    view.setAlpha(0.0f);
                }
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(trialEndDialog.backdropView, "alpha", new float[]{0.0f, 1.0f});
                objectAnimatorOfFloat.setDuration(200L);
                objectAnimatorOfFloat.start();
                View view2 = trialEndDialog.contentView;
                if (view2 != null) {
                    // The content starts one view-height down and slides to 0 over 300 ms, while
                    // the backdrop fades in over 200 ms.
                    view2.setTranslationY(view2.getHeight());
                    ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(view2, "translationY", new float[]{view2.getHeight(), 0.0f});
                    objectAnimatorOfFloat2.setDuration(300L);
                    objectAnimatorOfFloat2.setInterpolator(new DecelerateInterpolator());
                    objectAnimatorOfFloat2.start();
                    return;
                }
                return;
        }
    }
}
