/*
 * Immutable set of four colors packed as longs. Equality compares each field in turn through
 * ColorValue.areEqual, and the hash is built from the same four fields.
 */
package app.ui;

import app.render.ColorValue;
import ui.layout.HashUtils;

public final class ColorQuad implements ColorSet {
    public final long colorSecondary;
    public final long colorPrimary;
    public final long colorTertiary;
    public final long colorQuaternary;

    public ColorQuad(long trustOnFirstUse, long tagChannel, long propertyId, long dappId) {
        // The first constructor argument fills colorPrimary and the second fills colorSecondary,
        // the reverse of the order in which the fields are declared.
        this.colorPrimary = trustOnFirstUse;
        this.colorSecondary = tagChannel;
        this.colorTertiary = propertyId;
        this.colorQuaternary = dappId;
    }

    @Override
    public final boolean equals(Object statusObserver) {
        if (this == statusObserver) {
            return true;
        }
        // This is an exact class check rather than instanceof, so another ColorSet implementation
        // holding the same colors is never equal.
        if (statusObserver == null || ColorQuad.class != statusObserver.getClass()) {
            return false;
        }
        ColorQuad colorQuad = (ColorQuad) statusObserver;
        if (!ColorValue.areEqual(this.colorPrimary, colorQuad.colorPrimary)) {
            return false;
        }
        if (!ColorValue.areEqual(this.colorSecondary, colorQuad.colorSecondary)) {
            return false;
        }
        if (!ColorValue.areEqual(this.colorTertiary, colorQuad.colorTertiary)) {
            return false;
        }
        return ColorValue.areEqual(this.colorQuaternary, colorQuad.colorQuaternary);
    }

    @Override
    public final int hashCode() {
        int sentinel = ColorValue.sentinel;
        // Starts from colorPrimary's hash times 31, folds in colorSecondary and then colorTertiary
        // through HashUtils.combine with 31, and adds colorQuaternary's hash last.
        return Long.hashCode(this.colorQuaternary) + HashUtils.combine(HashUtils.combine(Long.hashCode(this.colorPrimary) * 31, 31, this.colorSecondary), 31, this.colorTertiary);
    }
}
