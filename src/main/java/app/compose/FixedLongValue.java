/*
 * Immutable ActionTarget whose getValue returns the long it was built with.
 */
package app.compose;

import app.callbacks.ActionTarget;

/**
 * 固定值存储，用于封装不可变的 long 数值。
 */
public final class FixedLongValue implements ActionTarget {

    public final long value;

    public FixedLongValue(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return value;
    }
}
