package com.ralterix.lib.image.multiple;

import java.io.Serializable;

/**
 * How a chosen picture is cropped: cropType 3 keeps the ratio of the output size, 2 the ratio
 * aspectX:aspectY, any other no fixed ratio; the result is cropWidth x cropHeight, written to outputPath.
 */
public class CropOption implements Serializable {
    private int cropType;
    private int cropWidth;
    private int cropHeight;
    private int aspectX = 1;
    private int aspectY = 1;
    private String outputPath = "";

    public int getCropType() {
        return cropType;
    }

    public void setCropMode(int cropType) {
        this.cropType = cropType;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setOutputWidth(int width) {
        this.cropWidth = width;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setOutputHeight(int height) {
        this.cropHeight = height;
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
