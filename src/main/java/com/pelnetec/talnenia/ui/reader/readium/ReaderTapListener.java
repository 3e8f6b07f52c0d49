package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderTapListener {
    public final ReadiumReaderActivity activity;
    public final ReaderNavigator page;

    public ReaderTapListener(ReadiumReaderActivity activity, ReaderNavigator page) {
        this.activity = activity;
        this.page = page;
    }
}
