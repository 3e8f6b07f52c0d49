/*
 * Closeable handle on the controller's playback. If it is still the controller's current lease,
 * closing it marks the lease closed, turns playback off and releases it under the controller's
 * lock, then posts a follow-up task to the main thread.
 */
package tts;

import android.os.Handler;
import android.os.Looper;
import app.concurrent.DispatchTask;

public final class PlaybackLease implements AutoCloseable {
    public final TtsPlaybackController controller;

    public PlaybackLease(TtsPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void close() {
        TtsPlaybackController controller = this.controller;
        synchronized (controller) {
            // Only the lease currently held by the controller may release it.
            if (controller.currentLease != this) {
                return;
            }
            // leaseClosed is set before playback is turned off and released, while the lock is
            // still held.
            controller.leaseClosed = true;
            controller.setPlaybackActive(false);
            TtsPlaybackController.releasePlayback(controller);
        }
        // The post is made only after the lock is released, and a lease that is not current has
        // already returned without posting.
        Handler handler = new Handler(Looper.getMainLooper());
        TtsPlaybackController owner = this.controller;
        handler.post(new DispatchTask(12, owner, this));
    }
}
