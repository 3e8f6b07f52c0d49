/*
 * Picks an int from two stored values. Mode 0 always gives 0; otherwise select(true) gives
 * alternateValue and select(false) gives defaultValue. Example: (5, 8, mode 1) yields 8 or 5, and
 * with mode 0 both calls yield 0.
 */
package app.ui.lifecycle;

import kotlin.jvm.functions.Function1;

public final class ValueSelector {

    public final int defaultValue;

    public final int alternateValue;

    public final int mode;

    public final Function1 supplier;

    public ValueSelector(int defaultValue, int alternateValue, int mode, Function1 supplier) {
        this.defaultValue = defaultValue;
        this.alternateValue = alternateValue;
        this.mode = mode;
        this.supplier = supplier;
    }

    public final int select(boolean nominal) {
        if (mode == 0) {
            return 0;
        }
        if (nominal) {
            return this.alternateValue;
        }
        return this.defaultValue;
    }
}
