/*
 * Immutable vertical span given by top and bottom floats. Float.compare is used, so NaN values
 * match each other while 0.0f and -0.0f do not.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class Viewport {
    public final float top;
    public final float bottom;

    public Viewport(float top, float bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Viewport)) {
            return false;
        }
        Viewport viewport = (Viewport) obj;
        if (Float.compare(this.top, viewport.top) != 0) {
            return false;
        }
        return Float.compare(this.bottom, viewport.bottom) == 0;
    }

    @Override
    public final int hashCode() {
        // top's hash times 31 plus bottom's; for example, top=0.0f and bottom=0.0f give 0.
        return Float.hashCode(this.bottom) + (Float.hashCode(this.top) * 31);
    }

    @Override
    public final String toString() {
        return "Viewport(top=" + this.top + ", bottom=" + this.bottom + ")";
    }
}
