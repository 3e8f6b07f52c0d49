package com.pelnetec.talnenia.tools.zxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import app.camera.CameraManager;
import app.scan.CaptureHandler;
import app.scan.DecodeThread;

/**
 * The QR code scanner. It shows the camera preview with a viewfinder frame; CaptureHandler drives
 * the preview and decode loop and finishes this screen with the scanned text under the "qrCode"
 * extra.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /** Request code of a picture picked from the gallery for decoding. */
    public static final int REQUEST_CODE = 234;

    /** Null until the camera is open and scanning has started; cleared again in onPause. */
    public CaptureHandler handler;

    public ViewfinderView viewfinderView;

    /** Shown while a picked picture is decoded. */
    public ProgressDialog progressDialog;

    private SurfaceView surfaceView;

    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CameraManager.cameraManager == null) {
            CameraManager.cameraManager = new CameraManager(getApplication());
        }
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // The camera opens once the surface exists, in surfaceCreated.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            quitSynchronously(handler);
            handler = null;
        }
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.cameraManager.openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            // No camera, or it is held by another app: nothing can be scanned.
            Log.w("CaptureActivity", "Could not open the camera", e);
            finish();
            return;
        }
        if (handler == null) {
            handler = new CaptureHandler(this);
        }
    }

    /** Stops the decode thread and drops the results still queued for this handler. */
    private static void quitSynchronously(CaptureHandler captureHandler) {
        DecodeThread decodeThread = captureHandler.decodeThread;
        try {
            decodeThread.handlerInitLatch.await();
            Message.obtain(decodeThread.handler, 7).sendToTarget();
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        captureHandler.removeMessages(3);
        captureHandler.removeMessages(2);
    }

    private static void closeCamera() {
        CameraManager cameraManager = CameraManager.cameraManager;
        Camera camera = cameraManager.camera;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            cameraManager.camera = null;
            cameraManager.previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** Dims the preview outside the framing rectangle and outlines the rectangle. */
    public static final class ViewfinderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ViewfinderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CameraManager cameraManager = CameraManager.cameraManager;
            Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
            if (frame == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, width, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(frame, paint);
        }
    }
}
