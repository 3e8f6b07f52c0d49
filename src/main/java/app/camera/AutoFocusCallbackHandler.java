/*
 * Forwards one auto-focus result to the waiting CaptureHandler as message 0, carrying the boxed
 * success flag and delayed by 1500 ms. The handler is then cleared, so it must be set again before
 * each further result is delivered; until then, results are only logged.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Message;
import android.util.Log;

import app.scan.CaptureHandler;

public final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {
    public CaptureHandler handler;

    public AutoFocusCallbackHandler() {
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(0, success);
            this.handler.sendMessageDelayed(message, 1500L);
            this.handler = null;
        } else {
            Log.d("a", "Got auto-focus callback, but no handler for it");
        }

    }
}
