/*
 * Runs one of five jobs chosen by the kind number, casting workQueue to the type that job needs.
 * Kind 0 is a long-running log-writer loop: it lowers its thread priority, prepares the shard
 * directories under the store's lock, loads the hashing salt once, then services requests until
 * the writer is stopped or the thread is interrupted. Kind 1 reports process exits for the
 * application. Kind 2 invokes a callback. Kind 3 shows a download-failed toast and closes the
 * downloading dialog. Any other kind fades in and slides up the trial-end dialog.
 */
package app.diagnostics2;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.io.File;

import kotlin.Unit;

import com.pelnetec.talnenia.R;

import app.callbacks.DispatchFunction0;
import app.tts4.ErrorReporter2;
import app.trial.TrialDownloadingDialog;
import app.trial.TrialEndDialog;
import ui.toast.ToastUtils;

/**
 * The kind fixed at construction decides both the branch and what workQueue must hold; a
 * mismatched pair fails with ClassCastException at the cast.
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
            case 0:
                ShardedLogWriter shardedLogWriter = (ShardedLogWriter) workQueue;
                try {
                    // A failure is reported and ignored so the loop still runs.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable th) {
                    ErrorReporter2.reportError(th);
                }
                ShardStore shardStore = shardedLogWriter.shardStore;
                // Directory setup holds the store's monitor, so it cannot interleave with other
                // code that synchronizes on the same store.
                synchronized (shardStore) {
                    if (ShardStore.ensureDirectory(shardStore.root)) {
                        File file = shardStore.root;
                        try {
                            // Access is first removed for everyone (ownerOnly false) and then
                            // granted back to the owner only, leaving the root usable by the
                            // owning user alone; the boolean results are not checked.
                            file.setReadable(false, false);
                            file.setWritable(false, false);
                            file.setExecutable(false, false);
                            file.setReadable(true, true);
                            file.setWritable(true, true);
                            file.setExecutable(true, true);
                        } catch (Throwable th2) {
                            ErrorReporter2.reportError(th2);
                        }
                        // Subdirectories are created in order and && short-circuits: if
                        // sessionsDir fails, bootSessionDir is not tried, and attachmentsDir is
                        // created only when both succeed.
                        if (ShardStore.ensureDirectory(shardStore.sessionsDir) && ShardStore.ensureDirectory(shardStore.bootSessionDir)) {
                            ShardStore.ensureDirectory(shardStore.attachmentsDir);
                        }
                    }
                }
                // Double-checked locking: the unlocked read skips the lock once a salt is cached,
                // and the second read inside the lock ensures only one thread calls
                // loadOrCreateSalt.
                SaltedHasher saltedHasher = (SaltedHasher) shardedLogWriter.setup.hasher;
                byte[] bArr = saltedHasher.salt;
                if (bArr == null) {
                    synchronized (saltedHasher.lock) {
                        bArr = saltedHasher.salt;
                        if (bArr == null) {
                            bArr = saltedHasher.loadOrCreateSalt();
                            saltedHasher.salt = bArr;
                        }
                    }
                }
                if (bArr != null) {
                    SaltedHasher.shortHash(bArr, SaltedHasher.EMPTY);
                }
                try {
                    // Each pass calls serviceRequests once; setting stopped or interrupting the
                    // thread ends the loop at the next check.
                    while (!shardedLogWriter.stopped && !Thread.currentThread().isInterrupted()) {
                        shardedLogWriter.serviceRequests();
                    }
                    return;
                } finally {
                    // Runs whether the loop returned or threw; getAndSet takes any pending slot
                    // atomically so it is handled once, and offering null keeps it from staying
                    // pending after the loop is gone.
                    SessionSlot sessionSlot = shardedLogWriter.pendingCollect.getAndSet(null);
                    if (sessionSlot != null) {
                        sessionSlot.offer(null);
                    }
                }
            case 1:
                new AppExitReporter((Application) workQueue).reportExits();
                return;
            case 2:
                ((DispatchFunction0) workQueue).invoke();
                return;
            case 3:
                TrialDownloadingDialog trialDownloadingDialog = (TrialDownloadingDialog) workQueue;
                // The toast is shown in every case, but dismiss is called only while the dialog is
                // still showing.
                ToastUtils.showShortToast(R.string.trial_downloading_failed);
                if (trialDownloadingDialog.isShowing()) {
                    trialDownloadingDialog.dismiss();
                    return;
                }
                return;
            default:
                TrialEndDialog trialEndDialog = (TrialEndDialog) workQueue;
                // Alpha is set to 0 before the animation starts so the backdrop never shows at
                // full opacity; it then rises from 0 to 1 over 200 ms.
                View view = trialEndDialog.backdropView;
                if (view != null) {
                    view.setAlpha(0.0f);
                }
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(trialEndDialog.backdropView, "alpha", new float[]{0.0f, 1.0f});
                objectAnimatorOfFloat.setDuration(200L);
                objectAnimatorOfFloat.start();
                View view2 = trialEndDialog.contentView;
                if (view2 != null) {
                    // The content starts one full height below its place and slides to 0 over 300
                    // ms, slowing as it ends; at a height of 600 px it starts at translationY 600,
                    // and at a height of 0 it does not move.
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
