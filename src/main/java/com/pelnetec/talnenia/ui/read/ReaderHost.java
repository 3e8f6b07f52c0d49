package com.pelnetec.talnenia.ui.read;

/**
 * An empty interface, so implementers need provide nothing.
 */
public interface ReaderHost {
}
