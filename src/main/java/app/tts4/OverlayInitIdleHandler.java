/*
 * Idle-queue callback that builds the TTS overlay once the main thread has no pending messages. It
 * logs how long it waited since startTime and how long the build took.
 */
package app.tts4;

import android.os.MessageQueue;
import android.util.Log;

public final class OverlayInitIdleHandler implements MessageQueue.IdleHandler {

    public final GlobalTtsOverlay overlay;

    public final long startTime;

    public OverlayInitIdleHandler(long startTime, GlobalTtsOverlay overlay) {
        this.startTime = startTime;
        this.overlay = overlay;
    }

    @Override // android.os.MessageQueue.IdleHandler
    public final boolean queueIdle() {
        long nanoTime = System.nanoTime();
        long nanosPerMilli = 1000000;
        // Elapsed nanoseconds are divided by 1,000,000 with integer division, so 2,700,000 ns is
        // logged as 2 ms.
        Log.d("GlobalTtsOverlay", "onPostCreate: IdleHandler 触发 TTS 覆盖层初始化，距 onPostCreate=" + ((nanoTime - this.startTime) / nanosPerMilli) + "ms");
        long initStart = System.nanoTime();
        GlobalTtsOverlay globalTtsOverlay = this.overlay;
        // The capsule view must exist before syncHostState updates it.
        globalTtsOverlay.ensureCapsuleView();
        globalTtsOverlay.syncHostState();
        Log.d("GlobalTtsOverlay", "onPostCreate: TTS 覆盖层初始化完成，耗时=" + ((System.nanoTime() - initStart) / nanosPerMilli) + "ms");
        // Returning false removes this handler from the queue, so the setup runs once per
        // registration.
        return false;
    }
}
