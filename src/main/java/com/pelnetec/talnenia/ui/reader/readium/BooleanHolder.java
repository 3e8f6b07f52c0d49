/*
 * Wraps one mutable boolean so it can be shared and changed by reference.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class BooleanHolder {
    public boolean enabled;
}
