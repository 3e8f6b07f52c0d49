/*
 * Immutable value of five integers: cover width and height, the title and controls top offsets,
 * and the total height. It has field-wise equality, a hash that folds the fields in declaration
 * order, and a labelled toString.
 */
package app.tts2;

public final class Placement {
    public final int coverWidth;
    public final int coverHeight;
    public final int titleTop;
    public final int controlsTop;
    public final int height;

    public Placement(int coverWidth, int coverHeight, int titleTop, int controlsTop, int height) {
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.titleTop = titleTop;
        this.controlsTop = controlsTop;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Placement)) {
            return false;
        }
        Placement other = (Placement) obj;
        // Fields are compared in declaration order and the first difference returns false. Height
        // is checked last and decides the result when all the others match.
        if (this.coverWidth != other.coverWidth) {
            return false;
        }
        if (this.coverHeight != other.coverHeight) {
            return false;
        }
        if (this.titleTop != other.titleTop) {
            return false;
        }
        if (this.controlsTop != other.controlsTop) {
            return false;
        }
        return this.height == other.height;
    }

    @Override
    public final int hashCode() {
        // The chain starts from coverWidth times 31 and feeds each result into the next hashInt
        // call with coverHeight, titleTop and controlsTop. It then adds height's hash, so equal
        // fields give equal hashes, as equals requires.
        return Integer.hashCode(this.height) + y.HashAndToStringHelpers.hashInt(this.controlsTop, y.HashAndToStringHelpers.hashInt(this.titleTop, y.HashAndToStringHelpers.hashInt(this.coverHeight, Integer.hashCode(this.coverWidth) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = oa.FloatHashAndTextHelpers.startWithTwoInts("Placement(coverWidth=", this.coverWidth, this.coverHeight, ", coverHeight=", ", titleTop=");
        oa.FloatHashAndTextHelpers.appendTwoInts(builder, this.titleTop, ", controlsTop=", this.controlsTop, ", height=");
        return com.google.android.gms.internal.play_billing.g0_2.h(this.height, ")", builder);
    }
}
