/*
 * Declares no methods, so implementing it adds a type and no behavior.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public interface ReadiumMarker {
}
