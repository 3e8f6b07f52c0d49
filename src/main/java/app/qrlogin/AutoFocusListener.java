package app.qrlogin;

import android.hardware.Camera;

/**
 * Supplies the callback Camera.autoFocus requires; focus success or failure triggers nothing.
 */
public final class AutoFocusListener implements Camera.AutoFocusCallback {
    // The focus result is not acted upon.
    @Override
    public final void onAutoFocus(boolean flag, Camera camera) {
        int rotation = CameraPreviewView.$stable;
    }
}
