/*
 * A checked exception for the Readium reader that carries only a message.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReadiumReaderException extends Exception {
    public ReadiumReaderException(String str) {
        super(str);
    }
}
