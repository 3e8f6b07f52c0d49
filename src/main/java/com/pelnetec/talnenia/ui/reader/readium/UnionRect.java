/*
 * Immutable float rectangle given by its left, top, right and bottom edges. Equality uses
 * Float.compare on each edge, so NaN equals NaN and 0.0f differs from -0.0f, which keeps equals
 * consistent with Float.hashCode.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import helpers.FloatMath;
import outline.StringConcat;

public final class UnionRect {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public UnionRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnionRect)) {
            return false;
        }
        UnionRect unionRect = (UnionRect) obj;
        if (Float.compare(this.left, unionRect.left) != 0 || Float.compare(this.top, unionRect.top) != 0 || Float.compare(this.right, unionRect.right) != 0) {
            return false;
        }
        return Float.compare(this.bottom, unionRect.bottom) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds left, top, right and bottom in that order, with multiplier 31, through
        // FloatMath.mixFloat, and adds the bottom hash last.
        return Float.hashCode(this.bottom) + FloatMath.mixFloat(this.right, FloatMath.mixFloat(this.top, Float.hashCode(this.left) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // The helper starts the text with the left and top parts; right, bottom and the closing
        // parenthesis are appended below.
        StringBuilder sbI = StringConcat.buildFloatPair("UnionRect(left=", this.left, ", top=", this.top, ", right=");
        sbI.append(this.right);
        sbI.append(", bottom=");
        sbI.append(this.bottom);
        sbI.append(")");
        return sbI.toString();
    }
}
