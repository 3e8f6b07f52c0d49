package com.pelnetec.talnenia.ui.reader.readium;

import kotlinx.coroutines.flow.Flow;

/**
 * Accessor for the reader's navigator.
 */
public interface ReaderHost {
    Flow<?> getNavigator();
}
