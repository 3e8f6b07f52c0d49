/*
 * Supplies a fixed long through LongSource. The value and an int variant are stored at
 * construction.
 */
package app.ui;

import app.render.LongSource;

public final class LongValueProvider implements LongSource {
    public final int variant;
    public final long value;

    public LongValueProvider(long value, int variant) {
        this.variant = variant;
        this.value = value;
    }

    @Override // app.render.LongSource
    public final long getValue() {
        // Both branches return the same stored value, so the result never depends on variant.
        switch (this.variant) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }
}
