/*
 * Declares the reader event listener type, which has no methods to implement.
 */
package com.pelnetec.talnenia.ui.read;

public interface ReaderEventListener {
}
