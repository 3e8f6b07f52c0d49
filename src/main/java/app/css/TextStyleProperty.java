/*
 * Covers three text properties in one class, selected by the final type code: 0 for font size, 1
 * for font weight, and any other value for alignment. parse stores a CssLength, FontWeight or
 * TextAlign in the untyped value field. createSpan casts it back using the same code, so value
 * must match type.
 */
package app.css;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import app.layout.CssLength;
import app.richtext.LayoutHolder;

import java.util.ArrayList;

public final class TextStyleProperty extends SpanProperty {
    public Object value;
    public final int type;


    public TextStyleProperty(int type) {
        this.type = type;
    }

    /**
     * Every branch requires exactly one value after the name and otherwise returns false.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        switch (type) {
            case 0: {
                if (params.size() == 2) {
                    value = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
                    return true;
                }
                return false;
            }
            case 1: {
                if (params.size() == 2) {
                    // bold and bolder set bold. Any other weight still returns true and keeps the
                    // preset normal, so no span results.
                    if (params.get(1).equals("bold") || params.get(1).equals("bolder")) {
                        value = FontWeight.bold;
                        return true;
                    } else {
                        String numberString = params.get(1);
                        try {
                            if (!TextUtils.isEmpty(numberString))
                                Integer.parseInt(numberString);
                        } catch (NumberFormatException e) { e.printStackTrace(); }
                        return true;
                    }
                }
                return false;
            }
            default: {
                // Unrecognized keywords, justify included, keep the value already present.
                if (params.size() == 2) {
                    if (params.get(1).equals("right")) {
                        value = TextAlign.right;
                    } else if (params.get(1).equals("center")) {
                        value = TextAlign.center;
                    } else if (params.get(1).equals("left")) {
                        value = TextAlign.left;
                    }
                    return true;
                }
                return false;
            }
        }
    }

    @Override public final Object createSpan() {
        switch (type) {
            // Only a positive em produces a RelativeSizeSpan. An em of 1.5 scales text to one and
            // a half times its size; any other length gives null.
            case 0:
                return ((CssLength) value) != null && ((CssLength) value).em > 0.0
                        ? new RelativeSizeSpan(((CssLength) value).em) : null;
            case 1:
                return ((FontWeight) value) == FontWeight.bold ? new StyleSpan(Typeface.BOLD) : null;
            default:
                // Alignment always yields a new LayoutHolder, never null.
                return new LayoutHolder((TextAlign) value);
        }
    }
}
