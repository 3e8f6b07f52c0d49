/*
 * Value holder that pairs a pixel occlusion amount with a map of fields; equality and hashing use
 * both.
 */
package app.tts2;

import java.util.Map;

public final class Measurement {
    public final int occlusionPx;
    /**
     * Must not be null: equals and hashCode call its methods directly, so a null map throws
     * NullPointerException there.
     */
    public final Object fields;

    public Measurement(int occlusionPx, Map fields) {
        this.occlusionPx = occlusionPx;
        this.fields = fields;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Measurement)) {
            return false;
        }
        Measurement other = (Measurement) obj;
        return this.occlusionPx == other.occlusionPx && this.fields.equals(other.fields);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the occlusion plus the map hash. For example, occlusionPx 2 with an
        // empty map (hash 0) gives 62.
        return this.fields.hashCode() + Integer.hashCode(this.occlusionPx) * 31;
    }

    @Override
    public final String toString() {
        return "Measurement(occlusionPx=" + this.occlusionPx + ", fields=" + this.fields + ")";
    }
}
