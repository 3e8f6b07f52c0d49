/*
 * Shared layout constants for the payment sheet: float sizes and spacings, a shape, a line limit,
 * two packed text sizes, a font weight and a packed color. The class is abstract and has only
 * static finals, so values are read directly from the class.
 */
package app.ui.compose;

import app.modifier.LayoutStyle;
import app.modifier.LayoutStyles;

import components.EventPropertyBuilder;

import app.text.FontWeight;

public abstract class PaymentSheetDimens {
    public static final float minHeight = 112;
    public static final float maxHeight = 280;
    public static final float itemHeight = 48;
    public static final float smallSpacing = 3;
    public static final float strokeWidth = 4;
    public static final LayoutStyle shape = LayoutStyles.defaultStyle;
    public static final int maxLines = 5;
    public static final float mediumSpacing = 12;
    public static final float spacing = 8;
    public static final float largeSpacing = 24;
    public static final float borderWidth = 1;
    /**
     * Aliases spacing, so changing spacing also changes iconSpacing (both are 8 now).
     */
    public static final float iconSpacing = spacing;
    /**
     * sp returns a packed long, so the text sizes are longs rather than floats like the other
     * sizes.
     */
    public static final long labelTextSize = EventPropertyBuilder.sp(14);
    public static final FontWeight textStyle = FontWeight.standard;
    public static final long titleTextSize = EventPropertyBuilder.sp(20);
    public static final long disabledColor = EventPropertyBuilder.pack(4294967296L, 0.1f);
}
