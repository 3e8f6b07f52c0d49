/*
 * Carries a crop outcome through a Parcel: source uri, an optional error, crop points, crop
 * rectangle, rotation and sample size. writeToParcel writes the six fields in a fixed order and
 * CREATOR reads them back in that same order, so the two must always be changed together.
 */
package app.crop;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropResultParcel implements Parcelable {
    public static final Parcelable.Creator<CropResultParcel> CREATOR = new Parcelable.Creator<CropResultParcel>() {
        @Override
        public CropResultParcel createFromParcel(Parcel in) {
            // The read order must match writeToParcel: uri, error, points, rect, then rotation
            // before sample size, which is also the constructor's argument order.
            return new CropResultParcel(in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable(),
                    in.createFloatArray(), in.readParcelable(Rect.class.getClassLoader()), in.readInt(), in.readInt());
        }

        @Override
        public CropResultParcel[] newArray(int size) {
            return new CropResultParcel[size];
        }
    };

    public final Uri uri;
    public final Exception error;
    public final float[] cropPoints;
    public final Rect cropRect;
    public final int rotation;
    public final int sampleSize;

    public CropResultParcel(Uri uri, Exception error, float[] cropPoints, Rect cropRect, int rotation, int sampleSize) {
        this.uri = uri;
        this.error = error;
        this.cropPoints = cropPoints;
        this.cropRect = cropRect;
        this.rotation = rotation;
        this.sampleSize = sampleSize;
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no field needs special parcel handling such as file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.uri, flags);
        // The error goes through Java serialization, so a null error comes back as null.
        out.writeSerializable(this.error);
        out.writeFloatArray(this.cropPoints);
        out.writeParcelable(this.cropRect, flags);
        out.writeInt(this.rotation);
        out.writeInt(this.sampleSize);
    }
}
