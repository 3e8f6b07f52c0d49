/*
 * Immutable value grouping three integers for one quote font tier: body text size, body line
 * height and source-line size. It provides field-wise equality, hashing and a text form.
 */
package app.quote2;

import com.google.android.gms.internal.play_billing.g0_2;
import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class QuoteFontTier {
    public final int bodyLineHeight;
    public final int bodySize;
    public final int sourceSize;

    public QuoteFontTier(int bodySize, int bodyLineHeight, int sourceSize) {
        this.bodySize = bodySize;
        this.bodyLineHeight = bodyLineHeight;
        this.sourceSize = sourceSize;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof QuoteFontTier) {
                QuoteFontTier quotefonttier = (QuoteFontTier)obj;
                // Only these three fields exist, so two tiers with the same sizes count as equal
                // even if they were created separately.
                return bodySize == quotefonttier.bodySize && bodyLineHeight == quotefonttier.bodyLineHeight && sourceSize == quotefonttier.sourceSize;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Starts from bodySize times 31 and folds in bodyLineHeight through the shared helper. It
        // then adds sourceSize as its plain value, since Integer.hashCode returns the int itself.
        return Integer.hashCode(sourceSize) + HashUtils.addIntHash(bodyLineHeight, Integer.hashCode(bodySize) * 31, 31);
    }

    @Override // java.lang.Object
    public String toString() {
        return g0_2.h(sourceSize, ")", CursorColumns.startBuilder("QuoteFontTier(bodySize=", bodySize, bodyLineHeight, ", bodyLineHeight=", ", sourceSize="));
    }
}
