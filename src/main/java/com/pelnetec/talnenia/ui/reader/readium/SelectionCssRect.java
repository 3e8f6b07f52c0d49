/*
 * An immutable float rectangle of x, y, width and height with value equality; EMPTY is a shared
 * instance with all four values zero.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import y.HashAndToStringHelpers;
import ui.layout.HashUtils;

public final class SelectionCssRect {
    public static final SelectionCssRect EMPTY = new SelectionCssRect(0.0f, 0.0f, 0.0f, 0.0f);
    public final float height;
    public final float width;
    public final float x;
    public final float y;

    public SelectionCssRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectionCssRect)) {
            return false;
        }
        SelectionCssRect selectionCssRect = (SelectionCssRect) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, so a rectangle
        // with y of -0.0f does not equal EMPTY.
        if (Float.compare(this.x, selectionCssRect.x) != 0 || Float.compare(this.y, selectionCssRect.y) != 0 || Float.compare(this.width, selectionCssRect.width) != 0 || Float.compare(this.height, selectionCssRect.height) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from x's hash times 31, folds y and then width in through HashUtils.mix, and adds
        // height's hash last.
        return Float.hashCode(this.height) + HashUtils.mix(this.width, HashUtils.mix(this.y, Float.hashCode(this.x) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // The printed label is ReadiumCustomSelectionCssRect rather than the class name; the
        // helper writes x and y and opens the width label.
        StringBuilder builder = HashAndToStringHelpers.startWithTwoFloats("ReadiumCustomSelectionCssRect(x=", this.x, ", y=", this.y, ", width=");
        builder.append(this.width);
        builder.append(", height=");
        builder.append(this.height);
        builder.append(")");
        return builder.toString();
    }
}
