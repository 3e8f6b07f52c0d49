/*
 * Measures a string as one paragraph under fixed constraints and packs the rounded-up width and
 * height into one long. measureDefaultSize applies this to defaultText, limited to one line.
 */
package app.compose;

import app.dispatch3.ParagraphLayout;

import app.dispatch3.ParagraphMeasurer;

import app.dispatch3.TextStyleSpec;

import app.talnenia.functions.ByteDecoder;

import fonts.FontResolver;

import units.ConstraintsFactory;

import units.Density;

/**
 * Text measurement helpers.
 *
 * <p>Used to convert text blocks to measurable layouts.</p>
 */
public abstract class TextMeasure {

    /** Default measurement text for fallback sizing. */
    public static final String defaultText = ByteDecoder.repeat(10, "H");

    // no instances
    public static long measureDefaultSize(TextStyleSpec style, Density density, FontResolver fontFamily) {
        return measurePackedSize(style, density, fontFamily, defaultText, 1);
    }

    /** 测量文本，宽度存于高 32 位，高度存于低 32 位。 */
    public static final long measurePackedSize(
            TextStyleSpec style,
            Density density,
            FontResolver fontFamily,
            String text,
            int maxLines) {
        ParagraphLayout packedValue = ParagraphMeasurer.measure(
                text,
                style,
                ConstraintsFactory.create(0, 0, 15),
                density,
                fontFamily,
                maxLines,
                64
        );
        // Width is the paragraph's maximum intrinsic width, rounded up through
        // ConflictType.ceilToInt.
        int width = ConflictType.ceilToInt(packedValue.intrinsics.getMaxWidth());
        // Width fills the high 32 bits and height the low 32. The mask keeps a sign-extended
        // height from overwriting the width. For example, width 120 and height 30 pack to (120L <<
        // 32) | 30.
        return (((long) width) << 32) | (((long) ConflictType.ceilToInt(packedValue.getHeight())) & 0xFFFFFFFFL);
    }
}
