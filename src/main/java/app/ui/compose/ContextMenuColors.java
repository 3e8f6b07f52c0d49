/*
 * Immutable value that holds five packed long colors: background, text and icon for the enabled
 * state, plus text and icon for the disabled state. equals, hashCode and toString each walk the
 * five fields in the same order. They go through PendingLinkHolder, HashUtils and TextUtils2
 * helpers rather than comparing, hashing or printing the longs directly.
 */
package app.ui.compose;

import app.render.PendingLinkHolder;
import app.text2.TextUtils2;

import ui.layout.HashUtils;

public final class ContextMenuColors {
    public final long backgroundColor;
    public final long textColor;
    public final long iconColor;
    public final long disabledTextColor;
    public final long disabledIconColor;

    public ContextMenuColors(long background, long textColor, long iconColor, long disabledText, long disabledIcon) {
        this.backgroundColor = background;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledText;
        this.disabledIconColor = disabledIcon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ContextMenuColors)) {
            return false;
        }
        ContextMenuColors that = (ContextMenuColors) obj;
        // Stops at the first field whose values differ, so later fields are not compared.
        return PendingLinkHolder.valuesEqual(this.backgroundColor, that.backgroundColor)
                && PendingLinkHolder.valuesEqual(this.textColor, that.textColor)
                && PendingLinkHolder.valuesEqual(this.iconColor, that.iconColor)
                && PendingLinkHolder.valuesEqual(this.disabledTextColor, that.disabledTextColor)
                && PendingLinkHolder.valuesEqual(this.disabledIconColor, that.disabledIconColor);
    }

    @Override
    public final int hashCode() {
        int marker = PendingLinkHolder.marker;
        // Seeds with the background hash times 31, then passes the running hash, 31 and the next
        // field to combine for text, icon and disabled text. The disabled icon hash is added at
        // the end without a multiplier.
        int hash = HashUtils.combine(HashUtils.combine(HashUtils.combine(Long.hashCode(this.backgroundColor) * 31, 31, this.textColor), 31, this.iconColor), 31, this.disabledTextColor);
        return Long.hashCode(this.disabledIconColor) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ContextMenuColors(backgroundColor=");
        // Each call appends one field's value followed by the label of the next field, so the
        // labels chain. The last field is written through describe and then closed with ')'.
        TextUtils2.appendDateAndString(this.backgroundColor, ", textColor=", sb);
        TextUtils2.appendDateAndString(this.textColor, ", iconColor=", sb);
        TextUtils2.appendDateAndString(this.iconColor, ", disabledTextColor=", sb);
        TextUtils2.appendDateAndString(this.disabledTextColor, ", disabledIconColor=", sb);
        sb.append((Object) PendingLinkHolder.describe(this.disabledIconColor));
        sb.append(')');
        return sb.toString();
    }
}
