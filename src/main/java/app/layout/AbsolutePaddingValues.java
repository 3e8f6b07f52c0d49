/*
 * Immutable value holding a padding amount for each of the top, right, bottom and left edges, with
 * value equality, hashing and a readable toString. The no-argument constructor puts zero on every
 * edge.
 */
package app.layout;

import app.parcel.TextBuilder;

import oa.ValueUtils;

import s3.DpValues;

public final class AbsolutePaddingValues {
    public final float top, right, bottom, left;

    public AbsolutePaddingValues (
            float top,
            float right,
            float bottom,
            float left
    ) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public AbsolutePaddingValues() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance gives true at once; null or any other type gives false, and otherwise
        // all four edges must match under DpValues.equal.
        if (this != obj) {
            if ((obj instanceof AbsolutePaddingValues)) {
                AbsolutePaddingValues absolutePaddingValues = (AbsolutePaddingValues) obj;
                return DpValues.equal(this.top, absolutePaddingValues.top)
                        && DpValues.equal(this.right, absolutePaddingValues.right)
                        && DpValues.equal(this.bottom, absolutePaddingValues.bottom)
                        && DpValues.equal(this.left, absolutePaddingValues.left);
            }
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // The first five pieces are joined by TextBuilder.concat, and that result is joined with
        // the bottom and left pieces by ValueUtils.concat.
        return ValueUtils.concat(TextBuilder.concat("AbsolutePaddingValues(top=", DpValues.format(this.top), ", right=", DpValues.format(this.right), ", bottom="), DpValues.format(this.bottom), ", left=", DpValues.format(this.left), ")");
    }

    @Override
    public final int hashCode() {
        // The chain starts from Float.hashCode(top) times 31; hashStep then folds in right and
        // then bottom with factor 31, and left's hash is added last without a multiplier.
        return Float.hashCode(this.left) + ValueUtils.hashStep(this.bottom, ValueUtils.hashStep(this.right, Float.hashCode(this.top) * 31, 31), 31);
    }
}
