package com.pelnetec.talnenia.ui.read;

/**
 * Marks the reader screen (ReadiumReaderActivity): the catalogue and note screens cast their
 * activity to it before reading the reader's members. It has no members of its own.
 */
public interface ReaderHost {
}
