/*
 * Tries to read a QR code from one camera preview frame. It turns the raw bytes into a rotated
 * luma frame, then decodes it with ZXing's QRCodeReader over a HybridBinarizer. The decoded text,
 * or null, is always posted to the CameraPreviewView inside a DispatchRunnable together with the
 * camera.
 */
package app.qrlogin;

import android.hardware.Camera;

import app.camera.YuvLuminanceSource;
import app.dispatch2.DispatchRunnable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QrDecodeTask implements Runnable {
    public final byte[] data;
    public final Camera camera;
    public final int rotation;
    public final Camera.Size size;
    public final CameraPreviewView view;

    public QrDecodeTask(byte[] data, Camera.Size size, int rotation, CameraPreviewView view, Camera camera) {
        this.data = data;
        this.size = size;
        this.rotation = rotation;
        this.view = view;
        this.camera = camera;
    }

    @Override
    public final void run() {
        String text;
        byte[] data = this.data;
        Camera.Size size = this.size;
        int rotation = this.rotation;
        try {
            // Width and height come from the camera's preview size, so data must match that size
            // for the conversion to succeed.
            QrLumaFrame lumaFrame = CardLayout.toLumaFrame(data, size.width, size.height, rotation);
            try {
                // Null hints make QRCodeReader use its default decoding settings.
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new YuvLuminanceSource(lumaFrame.getBytes(), lumaFrame.getWidth(), lumaFrame.getHeight(), lumaFrame.getWidth(), lumaFrame.getHeight()))), null).getText();
            } catch (NotFoundException e) {
                // NotFoundException means no QR code was found in this frame; null is posted.
                text = null;
            }
        } catch (Exception error) {
            // Any other failure, including in the frame conversion, also gives null, so the view
            // always receives a result for this frame.
            text = null;
        }
        // view.post queues the DispatchRunnable on the view's message queue instead of running it
        // on the current thread.
        this.view.post(new DispatchRunnable(this.view, this.camera, text, 10));
    }
}
