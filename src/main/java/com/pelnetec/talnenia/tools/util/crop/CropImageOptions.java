package com.pelnetec.talnenia.tools.util.crop;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one crop, handed to CropImageActivity under "CROP_IMAGE_EXTRA_OPTIONS".
 */
public final class CropImageOptions implements Parcelable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean multiTouchEnabled;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public int outputRequestWidth;
    public int outputRequestHeight;
    /** Crop window to start with, in image pixels; null: the centred default window. */
    public Rect initialCropRect;
    /** Rotation to start with; -1: keep the image's own orientation. */
    public int initialRotation = -1;

    public CropImageOptions() {
    }

    private CropImageOptions(Parcel in) {
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        multiTouchEnabled = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        fixAspectRatio = in.readByte() != 0;
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        initialCropRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
    }

    /** Throws IllegalArgumentException for values the crop screen cannot use. */
    public void validate() {
        if (aspectRatioX <= 0) throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        if (aspectRatioY <= 0) throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        if (outputRequestWidth < 0) throw new IllegalArgumentException("Cannot set request width value to a number < 0 ");
        if (outputRequestHeight < 0) throw new IllegalArgumentException("Cannot set request height value to a number < 0 ");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(guidelines.ordinal());
        out.writeByte((byte) (multiTouchEnabled ? 1 : 0));
        out.writeInt(aspectRatioX);
        out.writeInt(aspectRatioY);
        out.writeByte((byte) (fixAspectRatio ? 1 : 0));
        out.writeInt(outputRequestSizeOptions.ordinal());
        out.writeInt(outputRequestWidth);
        out.writeInt(outputRequestHeight);
        out.writeParcelable(initialCropRect, flags);
        out.writeInt(initialRotation);
    }

    public static final Parcelable.Creator<CropImageOptions> CREATOR = new Parcelable.Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
