/*
 * Shows the back camera's preview in a TextureView with center-crop scaling, and feeds preview
 * frames to a QR decoder on one background thread. The TextureView listener drives the lifecycle:
 * an available surface opens the camera, a destroyed surface or detach releases it, and size
 * changes recompute the transform. openCamera sets the display orientation, focus mode and
 * previewSize, starts the preview, reports torch support through onTorchChanged and registers for
 * one frame. onPreviewFrame copies that frame and hands it to a QrDecodeTask. Any failure while
 * opening releases the camera and calls onCameraError.
 */
package app.qrlogin

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import app.effects.LambdaWrapper
import app.holder2.DelegatingWrapper
import app.sync3.ReferenceDispatcher
import java.util.concurrent.Executors
import kotlin.math.ceil
import kotlin.math.max

@Suppress("DEPRECATION")
internal class CameraPreviewView(
    context: Context,
    val onDecoded: ReferenceDispatcher,
    val onCameraError: QrLoginViewModelLazy,
    val onTorchChanged: QrLoginCallback,
) : FrameLayout(context), TextureView.SurfaceTextureListener {

    companion object {
        fun onPreviewFrame(
            view: CameraPreviewView,
            data: ByteArray?,
            cam: Camera?,
        ) {
            // Frames are dropped while the throttle guard is off, or when either argument is null.
            if (!view.frameThrottle.guarded || data == null || cam == null) return
            val size = cam.parameters.previewSize
            // One byte per pixel for the luminance plane; for example, a 640x480 preview needs
            // 307200 bytes.
            val required = size.width * size.height

            // A buffer shorter than one full plane is ignored.
            val buf = data
                .takeIf { it.size >= required }

            if (buf != null) {
                // Only the luminance plane is passed on for decoding.
                val frame = buf.copyOf(required)
                val orientation = view.displayOrientation
                // The copy lets decoding run on the executor without sharing the camera's buffer;
                // the orientation passed is the one set by openCamera.
                view.executor.execute(QrDecodeTask(frame, size, orientation, view, cam))
            }
        }
    }

    val textureView = TextureView(context)
    /**
     * A single thread, so decode tasks run one at a time in submission order.
     */
    val executor = Executors.newSingleThreadExecutor()
    val frameThrottle = DelegatingWrapper(LambdaWrapper(6, this), 9, false)

    var camera: Camera? = null
    var previewSize: PreviewSize? = null
    /**
     * Holds the rotation passed to setDisplayOrientation; it stays 90 until a camera is opened.
     */
    var displayOrientation: Int = 90
    var surfaceReady = false
    var previewRunning = true

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Set before openCamera runs, because openCamera returns early without it.
        surfaceReady = true
        openCamera()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        updateTransform()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReady = false
        releaseCamera()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTransform()
    }

    fun updateTransform() {
        // Does nothing until openCamera has set previewSize and the view has been laid out.
        val size = previewSize ?: return
        if (width == 0 || height == 0) return
        val videoW = size.width
        val videoH = size.height
        val viewW = width
        val viewH = height
        require(videoW > 0 && videoH > 0 && viewW > 0 && viewH > 0)

        // Scale up to fill the view, preserving aspect ratio (center crop).
        val scale = max(viewW.toDouble() / videoW, viewH.toDouble() / videoH)
        // For example, a 720x1280 preview in a 1080x2000 view gives scale max(1.5, 1.5625) =
        // 1.5625, and a render size of 1125x2000.
        val renderW = ceil(videoW * scale).toInt()
        val renderH = ceil(videoH * scale).toInt()
        val transform = Matrix().apply {
            // The TextureView stretches the frame to fit the view, so scaling by render size over
            // view size about the center undoes the stretch and crops evenly at both edges; in the
            // example, x is scaled by 1125/1080 and y by 1.
            setScale(
                renderW.toFloat() / viewW,
                renderH.toFloat() / viewH,
                viewW / 2f,
                viewH / 2f,
            )
        }
        textureView.setTransform(transform)
    }

    fun openCamera() {
        // Opening requires a ready surface, previewRunning, no camera already open and the
        // throttle guard set.
        if (!surfaceReady || !previewRunning || camera != null || !frameThrottle.guarded) return
        try {
            // Picks the first camera facing back; if none is found, the thrown error reaches the
            // catch and becomes onCameraError.
            val backIndex = run {
                val info = Camera.CameraInfo()
                (0 until Camera.getNumberOfCameras())
                    .firstOrNull {
                        Camera.getCameraInfo(it, info)
                        info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    }
            } ?: error("back camera unavailable")
            val cam = Camera.open(backIndex) ?: error("camera unavailable")
            camera = cam

            val displayRotation = display?.rotation ?: Surface.ROTATION_0
            val degrees = when (displayRotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            val info = Camera.CameraInfo().apply { Camera.getCameraInfo(backIndex, this) }
            // Sensor orientation minus display rotation, kept in 0..359; for example, sensor 90
            // with display 270 gives (90 - 270 + 360) % 360 = 180.
            val result = (info.orientation - degrees + 360) % 360
            displayOrientation = result
            cam.setDisplayOrientation(result)

            val params = cam.parameters
            val supportedFocusModes = params.supportedFocusModes ?: emptyList<String>()
            // Prefers continuous picture, then continuous video, then auto; when none is
            // supported, the focus mode is left unchanged.
            val focusMode = sequenceOf(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_AUTO,
            ).firstOrNull { it in supportedFocusModes }
            if (focusMode != null && params.focusMode != focusMode) {
                params.focusMode = focusMode
                // Parameters are written back only when the mode actually changes.
                cam.parameters = params
            }

            val size = cam.parameters.previewSize
            // For a 90 or 270 rotation, width and height are swapped, so a 1280x720 preview is
            // treated as 720x1280 for the transform.
            previewSize = if (displayOrientation == 90 || displayOrientation == 270) {
                PreviewSize(size.height, size.width)
            } else {
                PreviewSize(size.width, size.height)
            }

            updateTransform()
            cam.setPreviewTexture(textureView.surfaceTexture)
            cam.startPreview()
            // Only auto mode needs an explicit autoFocus call; the continuous modes focus on their
            // own.
            if (focusMode == Camera.Parameters.FOCUS_MODE_AUTO) {
                cam.autoFocus(AutoFocusListener())
            }
            // Reports whether torch mode is supported; a null mode list counts as unsupported.
            onTorchChanged(cam.parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true)
            // A one-shot callback delivers only the next frame.
            cam.setOneShotPreviewCallback { data, camera -> onPreviewFrame(this, data, camera) }
        } catch (e: Exception) {
            releaseCamera()
            onCameraError()
        }
    }

    /** Switches the torch of the open camera; false when no camera is open or it refused. */
    fun setTorch(on: Boolean): Boolean {
        val cam = camera ?: return false
        return try {
            val params = cam.parameters
            params.flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            cam.parameters = params
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    fun releaseCamera() {
        val cam = camera ?: return
        // The field is cleared first, so a second call returns at once.
        camera = null
        previewSize = null
        // Torch is reported unavailable whenever the camera is released.
        onTorchChanged(false)
        try {
            cam.setOneShotPreviewCallback(null)
            cam.stopPreview()
        } catch (e: Exception) {
        } finally {
            // Errors from stopPreview are ignored, and release runs in finally so the camera is
            // freed either way.
            cam.release()
        }
    }

    override fun onDetachedFromWindow() {
        releaseCamera()
        // shutdownNow drops queued decode tasks and interrupts a running one; the executor is a
        // val and is not recreated.
        executor.shutdownNow()
        super.onDetachedFromWindow()
    }
}
