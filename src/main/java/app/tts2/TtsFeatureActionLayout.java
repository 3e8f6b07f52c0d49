/*
 * Pair of spacing and width floats, compared with SpacingValues.areEqual and printed through
 * SpacingValues.format.
 */
package app.tts2;

import app.parcel.TextBuilder;
import unit.SpacingValues;

public final class TtsFeatureActionLayout {
    public final float spacing;
    public final float width;

    public TtsFeatureActionLayout(float spacing, float width) {
        this.spacing = spacing;
        this.width = width;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof TtsFeatureActionLayout)) {
                return false;
            }
            TtsFeatureActionLayout other = (TtsFeatureActionLayout) obj;
            // Both values must satisfy areEqual. The identity check above skips the comparison
            // when obj is this same instance.
            if (!SpacingValues.areEqual(this.spacing, other.spacing) || !SpacingValues.areEqual(this.width, other.width)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the spacing hash plus the width hash, both from Float.hashCode of
        // the raw values.
        return Float.hashCode(this.width) + (Float.hashCode(this.spacing) * 31);
    }

    @Override
    public final String toString() {
        return TextBuilder.concat("TtsFeatureActionLayout(spacing=", SpacingValues.format(this.spacing), ", width=", SpacingValues.format(this.width), ")");
    }
}
