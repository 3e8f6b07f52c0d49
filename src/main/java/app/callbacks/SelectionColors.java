/*
 * Immutable pair of color longs for the selection handle and the selection background. Equality
 * compares each color with graphics.Colors.equalsColor, so two instances holding equal colors
 * count as the same value.
 */
package app.callbacks;

public final class SelectionColors {

    public final long selectionHandleColor;
    public final long selectionBackgroundColor;

    public SelectionColors(final long selectionHandleColor,
                           final long selectionBackgroundColor) {
        this.selectionHandleColor = selectionHandleColor;
        this.selectionBackgroundColor = selectionBackgroundColor;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelectionColors)) {
            return false;
        }
        final SelectionColors selectionColors = (SelectionColors) other;
        if (!graphics.Colors.equalsColor(this.selectionHandleColor, selectionColors.selectionHandleColor)) {
            return false;
        }
        return graphics.Colors.equalsColor(this.selectionBackgroundColor, selectionColors.selectionBackgroundColor);
    }

    @Override
    public int hashCode() {
        final int hashBase = graphics.Colors.hashBase;
        // The hash is the background hash plus 31 times the handle hash, so equal pairs hash alike
        // and swapping the two colors usually changes the result.
        final int handleHash = Long.hashCode(this.selectionHandleColor) * 31;
        return Long.hashCode(this.selectionBackgroundColor) + handleHash;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("SelectionColors(selectionHandleColor=");
        // The handle color and the label of the next field are appended together. Then the
        // background is appended as a color string and the closing parenthesis is added.
        strings.StringHelpers.appendWithSuffix(this.selectionHandleColor, ", selectionBackgroundColor=", builder);
        return builder.append((Object) graphics.Colors.toColorString(this.selectionBackgroundColor)).append(')').toString();
    }
}
