/*
 * Saved state of a suspended ReadiumReaderActivity.advanceReader call, with slots for the
 * navigator, book content, three counters and a string, besides the label and result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

// Continuation state for ReadiumReaderActivity.advanceReader.
public final class ReaderStepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ReadiumReaderActivity activity;
    public int count;
    public ReaderNavigator navigator;
    public BookContent offsetMapper;
    public int label;
    public int legacyAdvance;
    public int step;
    public Object result;
    public String source2;

    public ReaderStepContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumption value and sets label's sign bit. It then re-enters advanceReader
        // with null, null, 0 and 0 for its four leading arguments and this object as the
        // continuation.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.CONSTANT_SET;
        return this.activity.advanceReader(null, null, 0, 0, this);
    }
}
