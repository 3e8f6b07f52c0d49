/*
 * Holds a fixed scale plus a mutable StartPosition listener that can be set after construction.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ScaleState {
    public final double scale;
    public StartPosition listener;

    public ScaleState(double scale) {
        this.scale = scale;
    }
}
