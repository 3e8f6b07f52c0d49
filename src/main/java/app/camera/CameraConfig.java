/*
 * Holds the screen size, the chosen camera preview size and the default preview format, which
 * CameraManager fills in and the preview callback reads.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;

import java.util.regex.Pattern;

public final class CameraConfig {
    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;
    /**
     * Shared by CameraManager to split the comma-separated lists that the camera reports in its
     * preview-size and zoom parameters.
     */
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");

    public CameraConfig(Context context) {
        this.context = context;
    }


}
