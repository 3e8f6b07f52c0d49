/*
 * Opens the device camera on demand and configures it for preview. On the first open it records
 * the screen size and default preview format into the shared CameraConfig and picks the preview
 * size nearest the screen. On every open it then sets the preview size, flash, zoom and display
 * orientation. getFramingRect derives a centred square from the stored screen size, so it returns
 * null until openDriver has stored that size. The preview and auto-focus callback objects are
 * created once in the constructor and read the same CameraConfig.
 */
package app.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import io.sentry.android.core.AppLog;

import java.io.IOException;

public final class CameraManager {
    /**
     * Parsed from the legacy Build.VERSION.SDK string; a non-numeric value yields 10000, so it
     * compares as newer than any real level.
     */
    public static final int SDK_INT;
    static {
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkInt = 10000;
        }

        SDK_INT = sdkInt;
    }
    public static CameraManager cameraManager;
    public final CameraConfig configManager;
    public Camera camera;
    public boolean previewing;
    /**
     * True when the parsed SDK level is above 3; PreviewCallbackHandler removes its own
     * registration after each frame when this is false.
     */
    public final boolean previewCallbackSupported;
    public final PreviewCallbackHandler previewCallback;
    public final AutoFocusCallbackHandler autoFocusCallback;
    /**
     * Built by getFramingRect on its first successful call and returned unchanged afterwards.
     */
    public Rect framingRect;
    public Rect framingRectInPreview;
    /**
     * Guards the one-time read of the screen size and preview size in openDriver, so reopening the
     * camera reuses the size chosen the first time.
     */
    public boolean initialized;
    public CameraManager(Application context){
        this.configManager = new CameraConfig(context);
        this.previewCallbackSupported =  Integer.parseInt(Build.VERSION.SDK) > 3;
        this.previewCallback = new PreviewCallbackHandler(this.configManager, this.previewCallbackSupported);
        this.autoFocusCallback = new AutoFocusCallbackHandler();
    }


    /**
     * Returns null until openDriver has recorded the screen size, and also while no camera is open
     * and no rect is cached. The side is 70% of the shorter screen dimension, centred horizontally
     * and placed a third of the leftover height from the top; e.g. 1080x1920 gives width 756,
     * height 1344, side 756, left 162, top (1920-756)/3 = 388, rect (162,388)-(918,1144).
     */
    public final Rect getFramingRect() {
        Rect result = null;
        Point screenResolution = this.configManager.screenResolution;
        if(screenResolution==null){
            return result;
        }else if(this.framingRect == null){
            if(this.camera ==null){
                result=null;
                return result;
            }
                int width = screenResolution.x * 7 / 10;
                int height = screenResolution.y * 7 / 10;
                if (height < width) {
                    width = height;
                }

                int left = (screenResolution.x - width) / 2;
                int top = (screenResolution.y - width) / 3;
                this.framingRect = new Rect(left, top, left + width, top + width);

        }
        result= this.framingRect;
        return result;
    }


    /**
     * Does nothing when a camera is already open. Camera.open() returns null when there is no
     * back-facing camera; that case throws IOException and leaves camera null, so a later call
     * tries again.
     */
    public final void openDriver(SurfaceHolder surfaceHolder) throws IOException {
        if (this.camera == null) {
            Camera theCamera = Camera.open();
            this.camera = theCamera;
            if (theCamera == null) {
                throw new IOException();
            }
            theCamera.setPreviewDisplay(surfaceHolder);
            CameraConfig configManager = this.configManager;
            if (!this.initialized) {
                this.initialized = true;
                // Reads the defaults before any parameter below is changed, so the logged preview
                // format is the device's own.
                Camera.Parameters parameters = this.camera.getParameters();
                configManager.previewFormat = parameters.getPreviewFormat();
                configManager.previewFormatString = parameters.get("preview-format");
                Log.d("b", "Default preview format: " + configManager.previewFormat + "/" + configManager.previewFormatString);
                Display display = ((WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                configManager.screenResolution = new Point(display.getWidth(), display.getHeight());
                Log.d("b", "Screen resolution: " + configManager.screenResolution);
                Point screenResolutionForCamera = new Point();
                Point screenResolution = configManager.screenResolution;
                screenResolutionForCamera.x = screenResolution.x;
                screenResolutionForCamera.y = screenResolution.y;
                // the camera works in landscape, so the longer side goes first
                if (screenResolution.x < screenResolution.y) {
                    screenResolutionForCamera.x = screenResolution.y;
                    screenResolutionForCamera.y = screenResolution.x;
                }
                // The singular key is tried when the plural one is absent; with neither, the size
                // falls back to the screen size below.
                String previewSizeValueString = parameters.get("preview-size-values");
                if (previewSizeValueString == null) {
                    previewSizeValueString = parameters.get("preview-size-value");
                }
                Point previewResolution;
                if (previewSizeValueString != null) {
                    Log.d("b", "preview-size-values parameter: ".concat(previewSizeValueString));
                    String[] previewSizes = CameraConfig.COMMA_PATTERN.split(previewSizeValueString);
                    // Picks the listed size with the smallest Manhattan distance to the landscape
                    // screen size; an exact match ends the search, and on a tie the earlier entry
                    // wins. E.g. for 1920x1080 and "1280x720,1920x1088" the distances are 360+640
                    // = 1000 and 8+0 = 8, so 1920x1088 is chosen.
                    int diff = Integer.MAX_VALUE;
                    int bestX = 0;
                    int bestY = 0;
                    for (String previewSize : previewSizes) {
                        String trimmed = previewSize.trim();
                        int dimPosition = trimmed.indexOf('x');
                        // Entries without an 'x', or whose parts are not integers, are logged and
                        // skipped without affecting the best match.
                        if (dimPosition < 0) {
                            AppLog.warn("b", "Bad preview-size: ".concat(trimmed));
                        } else {
                            int newX;
                            int newY;
                            try {
                                newX = Integer.parseInt(trimmed.substring(0, dimPosition));
                                newY = Integer.parseInt(trimmed.substring(dimPosition + 1));
                            } catch (NumberFormatException e) {
                                AppLog.warn("b", "Bad preview-size: ".concat(trimmed));
                                continue;
                            }
                            int newDiff = Math.abs(newY - screenResolutionForCamera.y) + Math.abs(newX - screenResolutionForCamera.x);
                            if (newDiff == 0) {
                                bestY = newY;
                                bestX = newX;
                                break;
                            }
                            if (newDiff < diff) {
                                bestY = newY;
                                diff = newDiff;
                                bestX = newX;
                            }
                        }
                    }
                    // If no entry parsed, bestX and bestY stay 0 and the result is null, which
                    // triggers the fallback below.
                    if (bestX > 0 && bestY > 0) {
                        previewResolution = new Point(bestX, bestY);
                    } else {
                        previewResolution = null;
                    }
                } else {
                    previewResolution = null;
                }
                // The fallback rounds the landscape screen size down to multiples of 8 with the
                // shifts, e.g. 854x480 becomes 848x480, while 1920x1080 is unchanged.
                configManager.cameraResolution = previewResolution == null
                        ? new Point(screenResolutionForCamera.x >> 3 << 3, screenResolutionForCamera.y >> 3 << 3)
                        : previewResolution;
                Log.d("b", "Camera resolution: " + configManager.screenResolution);
            }

            // The settings below are applied on every open, using the preview size chosen on the
            // first open.
            Camera configuredCamera = this.camera;
            Camera.Parameters parameters = configuredCamera.getParameters();
            Log.d("b", "Setting preview size: " + configManager.cameraResolution);
            Point point = configManager.cameraResolution;
            parameters.setPreviewSize(point.x, point.y);
            // flash-value is 1 only on a Behold II model at API level 3 (CUPCAKE) and 2 otherwise;
            // flash-mode is set to off in both cases.
            if (Build.MODEL.contains("Behold II") && SDK_INT == Build.VERSION_CODES.CUPCAKE) {
                parameters.set("flash-value", 1);
            } else {
                parameters.set("flash-value", 2);
            }

            parameters.set("flash-mode", "off");
            String zoomSupportString = parameters.get("zoom-supported");
            // Zoom is adjusted unless zoom-supported is reported as something other than "true"
            // (compared without regard to case); a missing key counts as supported.
            if (zoomSupportString == null || Boolean.parseBoolean(zoomSupportString)) {
                String maxZoomString = parameters.get("max-zoom");
                // zoom values are kept in tenths
                int tenDesiredZoom = 27;
                if (maxZoomString != null) {
                    try {
                        int tenMaxZoom = (int) (Double.parseDouble(maxZoomString) * 10.0);
                        if (27 > tenMaxZoom) {
                            tenDesiredZoom = tenMaxZoom;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.warn("b", "Bad max-zoom: ".concat(maxZoomString));
                    }
                }

                // taking-picture-zoom-max is parsed as an integer and compared directly with the
                // target, so it is treated in the same tenths scale; it can only lower the target.
                String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
                if (takingPictureZoomMaxString != null) {
                    try {
                        int tenMaxZoom = Integer.parseInt(takingPictureZoomMaxString);
                        if (tenDesiredZoom > tenMaxZoom) {
                            tenDesiredZoom = tenMaxZoom;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.warn("b", "Bad taking-picture-zoom-max: ".concat(takingPictureZoomMaxString));
                    }
                }

                // When mot-zoom-values is present, the target is replaced by the listed value
                // nearest to it, starting from a best of 0. E.g. a target of 27 with "1.0,2.0,3.0"
                // gives 30, since |27-30| = 3 beats |27-20| = 7. A list whose values all lie
                // farther from the target than 0 does yields 0. The labelled block lets a bad
                // entry exit before tenDesiredZoom is overwritten.
                String motZoomValuesString = parameters.get("mot-zoom-values");
                parseZoomValues:
                {
                    if (motZoomValuesString != null) {
                        String[] motZoomValues = CameraConfig.COMMA_PATTERN.split(motZoomValuesString);
                        int tenBestValue = 0;
                        for (String motZoomValue : motZoomValues) {
                            String stringValue = motZoomValue.trim();
                            double value;
                            try {
                                value = Double.parseDouble(stringValue);
                            } catch (NumberFormatException e) {
                                // an unparsable value leaves the desired zoom unchanged
                                break parseZoomValues;
                            }
                            int tenValue = (int) (value * 10.0);
                            if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
                                tenBestValue = tenValue;
                            }
                        }
                        tenDesiredZoom = tenBestValue;
                    }
                }

                // A step above 0.1 rounds the target down to a multiple of that step, e.g. step
                // "0.5" is 5 and turns 27 into 25; a step of 0.1 or less leaves the target as it
                // is.
                String motZoomStepString = parameters.get("mot-zoom-step");
                if (motZoomStepString != null) {
                    try {
                        int tenZoomStep = (int) (Double.parseDouble(motZoomStepString.trim()) * 10.0);
                        if (tenZoomStep > 1) {
                            tenDesiredZoom -= tenDesiredZoom % tenZoomStep;
                        }
                    } catch (NumberFormatException e) {
                        // a malformed step is ignored
                    }
                }

                // zoom is written as a decimal string, e.g. 25 becomes "2.5", only when max-zoom
                // or mot-zoom-values was reported; taking-picture-zoom is written in tenths, and
                // only when its max key exists.
                if (maxZoomString != null || motZoomValuesString != null) {
                    parameters.set("zoom", String.valueOf(tenDesiredZoom / 10.0));
                }

                if (takingPictureZoomMaxString != null) {
                    parameters.set("taking-picture-zoom", tenDesiredZoom);
                }
            }

            // Rotates the preview display by 90 degrees; all the parameter edits above take effect
            // together in the single setParameters call that follows.
            configuredCamera.setDisplayOrientation(90);
            configuredCamera.setParameters(parameters);
            Object targetObject = ReflectionUtils.targetObject;
            if (targetObject != null) {
                ReflectionUtils.invoke(ReflectionUtils.targetMethod, targetObject, Boolean.FALSE);
            }
        }
    }

}
