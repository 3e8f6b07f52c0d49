package app.scan;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity;

import java.util.Hashtable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.camera.CameraManager;
import app.camera.YuvLuminanceSource;

/**
 * Runs on DecodeThread's looper. It decodes one preview frame per message 1 and reports 3 (result)
 * or 2 (no result) to the activity's handler.
 */
public final class DecodeHandler extends Handler {

	public final CaptureActivity activity;
	
    public final MultiFormatReader reader;

    /**
     * The hints are passed to reader.setHints once, here.
     */
    public DecodeHandler(CaptureActivity activity, Hashtable<com.google.zxing.DecodeHintType, Object> hints) {
    	
    	reader = new MultiFormatReader();  	

    	reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
    	
        switch (message.what) {
        	
        case 1:
        	// Decode a preview frame.
        	decode((byte[]) message.obj, message.arg1, message.arg2);
            break;
            
        case 7:
            // Quit the decode thread.
            Looper.myLooper().quit();
            break;
        }
    }
    
    /**
     * Only the first width*height bytes, the Y plane, are rotated; the rest of rotatedData stays
     * zero.
     */
    private void decode(byte[] data, int width, int height) {

        // rotate the picture
        byte[] rotatedData = new byte[data.length];
        
        // Rotates 90 degrees clockwise, so the result is height wide and width tall. With width 4
        // and height 3, pixel (x=0, y=0) lands at index 2: row 0, last column.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	
            	// 确认每个像素点坐标影射到一维数组上的应有位置，并且先按照横纵依次倒置方向（-1）进行，然后旋转90度。
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        
        Result rawResult = null;
        
        final CameraManager mCameraManager = CameraManager.cameraManager;
        
        // Computed on the first frame only and then cached. The axes are swapped because the frame
        // was rotated: with camera 1280x720 and screen 1080x1920, left 540 becomes 540*720/1080 =
        // 360 and top 960 becomes 960*1280/1920 = 640.
        if (mCameraManager.framingRectInPreview == null) {
            // Map the framing rect onto the rotated preview.
            Rect rect = new Rect(mCameraManager.getFramingRect());
            Point cameraResolution = mCameraManager.configManager.cameraResolution;
            Point screenResolution = mCameraManager.configManager.screenResolution;
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            mCameraManager.framingRectInPreview = rect;
        }
        
        YuvLuminanceSource source;
        
        int previewFormat = mCameraManager.configManager.previewFormat;
        String previewFormatString = mCameraManager.configManager.previewFormatString;
        
        switch (previewFormat) {
        // This is the standard Android format which all devices are REQUIRED to
        // support.
        // In theory, it's the only one we should ever care about.
        case PixelFormat.YCbCr_420_SP:
            // This format has never been seen in the wild, but is compatible as
            // we only care
            // about the Y channel, so allow it.
        case PixelFormat.YCbCr_422_SP:
        	// Width and height are passed swapped to match the rotated buffer.
        	source = new YuvLuminanceSource(rotatedData, height, width, height, width);
            break;
        default:
                // The Samsung Moment incorrectly uses this variant instead of the
            // 'sp' version.
            // Fortunately, it too has all the Y data up front, so we can read
            // it.
            if ("yuv420p".equals(previewFormatString)) {
                source = new YuvLuminanceSource(rotatedData, height, width, height, width);
                break;
            }
            // Any other format ends this decode with an exception on the decode thread.
            throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + "/" + previewFormatString);
        }       
        
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
        	// decodeWithState sets default hints itself when the reader has none yet.
        	rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            re.printStackTrace();
        } finally {
        	// reset runs after every frame, whether decoding returned or threw.
        	reader.reset();
        }

        // rawResult stays null after a ReaderException, and message 2 then asks the capture handler for
        // another frame.
        if (rawResult != null) {
	        
			// Don't log the barcode contents for security.
			Message message = Message.obtain(activity.handler, 3,
					rawResult);
			Bundle bundle = new Bundle();
			
			// Render the luminance data as a greyscale bitmap.
			int sourceWidth = source.getWidth();
			int sourceHeight = source.getHeight();
			int[] pixels = new int[sourceWidth * sourceHeight];
			int inputOffset = 0;
			for (int y = 0; y < sourceHeight; y++) {
				int outputOffset = y * sourceWidth;
				for (int x = 0; x < sourceWidth; x++) {
					// 65793 is 0x010101, which copies the byte into R, G and B; OR-ing in
					// 0xff000000 makes the pixel opaque. A Y of 0x80 gives 0xff808080.
					pixels[outputOffset + x] = (source.yuvData[inputOffset + x] & 0xff) * 65793 | 0xff000000;
				}
				// Input rows advance by dataWidth, output rows by sourceWidth.
				inputOffset += source.dataWidth;
			}
			Bitmap greyscaleBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
			greyscaleBitmap.setPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, greyscaleBitmap);
	        
			message.setData(bundle);

			message.sendToTarget();
        }
        else
        {
			Message message = Message.obtain(activity.handler, 2);
			message.sendToTarget();
        }
        
    }

}
