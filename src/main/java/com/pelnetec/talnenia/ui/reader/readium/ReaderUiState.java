/*
 * Immutable set of six reader progress flags covering page-count and catalog work, first-page load
 * and termination. New states come from copy$default, which sets to true every flag whose mask bit
 * is clear. Callers turn flags on one at a time by passing a mask that keeps all the others.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import ui.layout.HashUtils;

public final class ReaderUiState {
    public final boolean catalogRequested;
    public final boolean catalogStarted;
    public final boolean firstPageLoaded;
    public final boolean pageCountRequested;
    public final boolean pageCountStarted;
    public final boolean terminated;

    public ReaderUiState() {
        // A fresh state has every flag false.
        this(false, false, false, false, false, false);
    }

    // Flags whose bit is set in mask keep their value; all others are set to true
    public static ReaderUiState copy$default(ReaderUiState readerUiState, int mask) {
        // Bits map 1 pageCountRequested, 2 catalogRequested, 4 firstPageLoaded, 8
        // pageCountStarted, 16 catalogStarted, 32 terminated; mask 59 leaves only bit 4 clear, so
        // only firstPageLoaded turns true.
        boolean pageCountRequested = (mask & 1) != 0 ? readerUiState.pageCountRequested : true;
        boolean catalogRequested = (mask & 2) != 0 ? readerUiState.catalogRequested : true;
        boolean firstPageLoaded = (mask & 4) != 0 ? readerUiState.firstPageLoaded : true;
        boolean pageCountStarted = (mask & 8) != 0 ? readerUiState.pageCountStarted : true;
        boolean catalogStarted = (mask & 16) != 0 ? readerUiState.catalogStarted : true;
        boolean terminated = (mask & 32) != 0 ? readerUiState.terminated : true;
        return new ReaderUiState(pageCountRequested, catalogRequested, firstPageLoaded, pageCountStarted, catalogStarted, terminated);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares all six flags; an object of any other type is unequal.
        return (other instanceof ReaderUiState) && this.pageCountRequested == ((ReaderUiState) other).pageCountRequested && this.catalogRequested == ((ReaderUiState) other).catalogRequested && this.firstPageLoaded == ((ReaderUiState) other).firstPageLoaded && this.pageCountStarted == ((ReaderUiState) other).pageCountStarted && this.catalogStarted == ((ReaderUiState) other).catalogStarted && this.terminated == ((ReaderUiState) other).terminated;
    }

    @Override
    public final int hashCode() {
        // Combines the flags in constructor order, scaling each step by 31.
        return Boolean.hashCode(this.terminated) + HashUtils.hashBoolean(HashUtils.hashBoolean(HashUtils.hashBoolean(HashUtils.hashBoolean(Boolean.hashCode(this.pageCountRequested) * 31, 31, this.catalogRequested), 31, this.firstPageLoaded), 31, this.pageCountStarted), 31, this.catalogStarted);
    }

    @Override
    public final String toString() {
        // The output begins with State( rather than the class name.
        StringBuilder builder = com.google.android.gms.internal.play_billing.g0_2.t("State(pageCountRequested=", this.pageCountRequested, ", catalogRequested=", this.catalogRequested, ", firstPageLoaded=");
        com.google.android.gms.internal.play_billing.g0_2.B(builder, this.firstPageLoaded, ", pageCountStarted=", this.pageCountStarted, ", catalogStarted=");
        builder.append(this.catalogStarted);
        builder.append(", terminated=");
        builder.append(this.terminated);
        builder.append(")");
        return builder.toString();
    }

    /**
     * The parameter order differs from the order the fields are declared in; copy$default and
     * equals follow this parameter order.
     */
    public ReaderUiState(boolean pageCountRequested, boolean catalogRequested, boolean firstPageLoaded, boolean pageCountStarted, boolean catalogStarted, boolean terminated) {
        this.pageCountRequested = pageCountRequested;
        this.catalogRequested = catalogRequested;
        this.firstPageLoaded = firstPageLoaded;
        this.pageCountStarted = pageCountStarted;
        this.catalogStarted = catalogStarted;
        this.terminated = terminated;
    }
}
