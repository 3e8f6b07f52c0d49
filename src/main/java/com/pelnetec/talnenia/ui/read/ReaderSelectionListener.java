package com.pelnetec.talnenia.ui.read;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface ReaderSelectionListener {
}
