package com.ralterix.lib.image.multiple;

import java.io.Serializable;

/** What ImageChooseActivity is asked for: where camera pictures go, whether to crop, and how the mask behaves. */
public class ImageChooseOption implements Serializable {
    /** Folder (ending with a separator) that the camera's picture is written into. */
    private String savePath = "";
    /** When set, the chosen picture is cropped with these settings before it is returned. */
    private CropOption cropOption;
    /** Whether a tap on the dim mask closes the chooser. */
    private boolean maskCancelable = true;

    public String getSavePath() {
        return savePath;
    }

    public void setImageDir(String imageDir) {
        this.savePath = imageDir;
    }

    public CropOption getCropOption() {
        return cropOption;
    }

    public void setCropOption(CropOption cropOption) {
        this.cropOption = cropOption;
    }

    public boolean getMaskCancelable() {
        return maskCancelable;
    }
}
