/*
 * Enum of two diagnostic layers, each with a fixed string label returned by getDiagnosticLayer;
 * getEntries returns an EnumEntries list built once in the static initializer from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DiagnosticLayer {
    WINDOW_COMPOSITE("window_top"),
    CONTENT_DRAW("above_content");

    private static final EnumEntries getEntries;
    private final String diagnosticLayer;

    static {
        DiagnosticLayer[] diagnosticLayerArrValues = values();
        getEntries = EnumEntriesKt.enumEntries(diagnosticLayerArrValues);
    }

    DiagnosticLayer(String diagnosticLayer) {
        this.diagnosticLayer = diagnosticLayer;
    }

    public static EnumEntries getEntries() {
        return getEntries;
    }

    public final String getDiagnosticLayer() {
        return this.diagnosticLayer;
    }
}
