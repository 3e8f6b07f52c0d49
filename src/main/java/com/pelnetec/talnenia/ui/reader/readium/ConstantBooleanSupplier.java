/*
 * Kotlin zero-argument function that returns the Boolean given at construction on every call.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

import kotlin.jvm.functions.Function0;

// Supplies a fixed Boolean value.
public final class ConstantBooleanSupplier implements Function0 {
    /**
     * Changes nothing in the result: every kind returns the stored value.
     */
    public final int kind;
    public final boolean value;

    public ConstantBooleanSupplier(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int currentKind = this.kind;
        boolean current = this.value;
        switch (currentKind) {
            case 0:
                // Reading this static field makes the JVM initialize ReadiumReaderActivity first
                // if it has not already been initialized.
                Set set = ReadiumReaderActivity.CONSTANT_SET;
                return Boolean.valueOf(current);
            default:
                return Boolean.valueOf(current);
        }
    }
}
