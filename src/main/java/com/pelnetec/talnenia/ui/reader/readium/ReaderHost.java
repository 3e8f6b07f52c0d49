package com.pelnetec.talnenia.ui.reader.readium;

import flow.FlowItem;

/**
 * Accessor for the reader's navigator.
 */
public interface ReaderHost {
    FlowItem getNavigator();
}
