/*
 * Delivers a preview frame to a waiting Handler as a message whose what is previewMessage, with
 * the camera resolution from the shared CameraConfig as its two int arguments and the frame bytes
 * as its object. previewHandler is cleared after each delivery, so it must be set again before the
 * next frame is wanted.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class PreviewCallbackHandler implements Camera.PreviewCallback {
    public final CameraConfig configManager;
    public final boolean usePreviewCallback;
    public Handler previewHandler;
    public int previewMessage;
    public PreviewCallbackHandler(CameraConfig configManager, boolean usePreviewCallback) {
        this.configManager = configManager;
        this.usePreviewCallback = usePreviewCallback;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = this.configManager.cameraResolution;
        // When preview callbacks are not supported, the registration is removed after each frame,
        // so no more frames arrive until the callback is registered again.
        if (!this.usePreviewCallback) {
            camera.setPreviewCallback(null);
        }

        if (this.previewHandler != null) {
            Message message = this.previewHandler.obtainMessage(this.previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            this.previewHandler = null;
        } else {
            Log.d("f", "Got preview callback, but no handler for it");
        }

    }

}
