package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelnetec.talnenia.R;
import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity;

import com.google.zxing.Result;

import app.camera.AutoFocusCallbackHandler;
import app.camera.CameraManager;
import app.camera.PreviewCallbackHandler;
import ui.toast.ToastUtils;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureHandler extends Handler {

    public final CaptureActivity activity;

    public final DecodeThread decodeThread;

    public DecodeState state;

    /**
     * Starts the decode thread and the preview, then requests the first frame. state begins as
     * SUCCESS only because restartPreviewAndDecode acts on SUCCESS and nothing else; it then flips
     * state to PREVIEW.
     */
    public CaptureHandler(CaptureActivity activity) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity);
        // The thread must be running before any frame request, since the requests below wait on
        // its handler latch.
        decodeThread.start();
        state = DecodeState.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManager cameraManager = CameraManager.cameraManager;     
        
        final Camera camera = cameraManager.camera;
        // Preview is started only once. The frame request and autofocus below are skipped unless
        // previewing is true.
        if (camera != null && !cameraManager.previewing) {

            camera.startPreview();

            cameraManager.previewing = true;
        }
        
        restartPreviewAndDecode();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {

        // Autofocus is re-armed only while scanning and previewing, so after a success the focus
        // cycle stops.
        case 0:
            // Pull another auto-focus.
            if (state == DecodeState.PREVIEW) {
            	CameraManager cameraManager = CameraManager.cameraManager;

            	final Camera camera = cameraManager.camera;
            	if (camera != null && cameraManager.previewing) {
                    
            		final AutoFocusCallbackHandler autoFocusCallback = cameraManager.autoFocusCallback;
                    // The callback reports back to this handler, so it is pointed here before each
                    // autoFocus call.
                    autoFocusCallback.handler = this;

                    camera.autoFocus(autoFocusCallback);
            	}
            }
            break;
        case 3:
            // Decode succeeded.
            state = DecodeState.SUCCESS;

            // message.obj must be a Result. An empty text shows a toast without setting a result
            // here; otherwise the text is returned as the "qrCode" extra. Either way the screen
            // closes through onBackPressed.
            Result result = (Result) message.obj;
            String text = result.getText();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(activity.getString(R.string.toast_progress_failed));
            } else {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("qrCode", text);
                resultIntent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, resultIntent);
            }
            activity.onBackPressed();
            break;
        case 2:
            // We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = DecodeState.PREVIEW;

            // Request the next preview frame for decoding.
            CameraManager cameraManager = CameraManager.cameraManager;    
            
    		final DecodeThread decodeThread = this.decodeThread;
    		
    		// Wait until the decode thread has created its handler.
    		try {
    			// Blocks until DecodeThread.run has created its handler; reading handler before
    			// that point could give null.
    			decodeThread.handlerInitLatch.await();
    		} catch (InterruptedException e) {
    			// continue
    		}
    		final DecodeHandler decodeHandler = decodeThread.handler;
            
    		final Camera camera = cameraManager.camera;
    		if (camera != null && cameraManager.previewing) {
                    
    			final PreviewCallbackHandler previewCallback = cameraManager.previewCallback;
    			previewCallback.previewHandler = decodeHandler;
    			// The frame goes to the decode handler as message 1, which answers with 3 on
    			// success or 2 on failure, closing the loop.
    			previewCallback.previewMessage = 1;

    			// One-shot delivers a single frame per request, so each failed decode pulls
    			// exactly one new frame. The fallback keeps the callback on for every frame.
    			if (cameraManager.previewCallbackSupported) {
                        camera.setOneShotPreviewCallback(previewCallback);
    			}
    			else {
                        camera.setPreviewCallback(previewCallback);
    			}
    		}            
            
            break;
        case 6:
            // Open the scanned URL.
            String url = (String) message.obj;

    		// message.obj must be a String holding the URL.
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    		activity.startActivity(intent);
    		
    		break;
        	
		// message.obj must be the result Intent.
		case 9:
			// Return the scan result.
			activity.setResult(Activity.RESULT_OK, (Intent)message.obj);
			activity.finish();
			
			break;
        	
		case 8:
			// Restart the preview.
			restartPreviewAndDecode();
			break;
			
        }
    }
    
    /**
     * Requests a new preview frame for decoding and starts the autofocus.
     */
    public final void restartPreviewAndDecode() {
    	
        // Does nothing unless the state is SUCCESS, so restart requests arriving during scanning
        // are ignored.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;

            // Request the next preview frame for decoding.
        	CameraManager cameraManager = CameraManager.cameraManager;    
      		final DecodeThread decodeThread = this.decodeThread;
      		
      		// Wait until the decode thread has created its handler.
      		try {
      			decodeThread.handlerInitLatch.await();
      		} catch (InterruptedException e) {
      			// continue
      		}
      		final DecodeHandler decodeHandler = decodeThread.handler;
      		
      		final Camera camera = cameraManager.camera;
      		if (camera != null && cameraManager.previewing) {
                    
      			final PreviewCallbackHandler previewCallback = cameraManager.previewCallback;
      			previewCallback.previewHandler = decodeHandler;
      			previewCallback.previewMessage = 1;

      			if (cameraManager.previewCallbackSupported) {
                      camera.setOneShotPreviewCallback(previewCallback);
      			}
      			else {
                      camera.setPreviewCallback(previewCallback);
      			}
      		}            
            
            // Start the autofocus.
			cameraManager = CameraManager.cameraManager;
			final Camera autoFocusCamera = cameraManager.camera;
			if (autoFocusCamera != null && cameraManager.previewing) {
				
				final AutoFocusCallbackHandler autoFocusCallback = cameraManager.autoFocusCallback;
				autoFocusCallback.handler = this;

				autoFocusCamera.autoFocus(autoFocusCallback);
			}            
            
            // QR画面刷新
            activity.viewfinderView.invalidate();
        }
    }
}
