/*
 * Keeps the suspended state of the static ReadiumReaderActivity.attachTtsAnchor. anchor, clip and
 * index survive suspension, and invokeSuspend stores the result, sets label's top bit and calls
 * attachTtsAnchor again so it resumes where label points.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import tts.TtsClip;

/** Continuation state of ReadiumReaderActivity.attachTtsAnchor. */
public final class TtsAnchorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ReadiumReaderActivity xx;
    public Object result;
    public TextAnchor anchor;
    public TtsClip clip;
    public int index;
    public int label;

    public TtsAnchorContinuation(ReadiumReaderActivity xx, kotlin.coroutines.jvm.internal.ContinuationImpl cont) {
        super(cont);
        this.xx = xx;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return ReadiumReaderActivity.attachTtsAnchor(xx, null, null, this);
    }
}
