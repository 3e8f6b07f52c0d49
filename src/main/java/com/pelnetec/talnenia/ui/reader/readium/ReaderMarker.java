/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public interface ReaderMarker {}
