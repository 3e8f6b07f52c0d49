/*
 * Boxes a stored int on demand: $funcId 0 returns it as an Integer, and any other value returns it
 * as a Float divided by 100, so 75 gives 0.75.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier implements Function0 {
    public final int $funcId;
    public final int $value;

    /**
     * The first argument is the value and the second selects the mode.
     */
    public ValueSupplier(int i, int i2) {
        this.$funcId = i2;
        this.$value = i;
    }

    @Override
    public final Object invoke() {
        switch (this.$funcId) {
            case 0:
                return Integer.valueOf(this.$value);
            default:
                return Float.valueOf(this.$value / 100.0F);
        }
    }
}
