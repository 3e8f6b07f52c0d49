/*
 * Idle-queue callback that restores the full TTS player, passing false, once the main thread's
 * message queue goes idle.
 */
package app.tts4;

import android.os.MessageQueue;
import android.util.Log;

public final class ResumeIdleHandler implements MessageQueue.IdleHandler {

    public final GlobalTtsOverlay overlay;

    public ResumeIdleHandler(GlobalTtsOverlay globalTtsOverlay) {
        this.overlay = globalTtsOverlay;
    }

    @Override // android.os.MessageQueue.IdleHandler
    public final boolean queueIdle() {
        Log.d("GlobalTtsOverlay", "onResume: IdleHandler 触发 TTS 覆盖层初始化");
        this.overlay.restoreFullPlayer(false);
        // Returning false removes this handler after its first run.
        return false;
    }
}
