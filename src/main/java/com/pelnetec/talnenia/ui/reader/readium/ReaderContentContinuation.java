/*
 * Keeps the suspended state of ReadiumReaderActivity.loadContent. Three strings and the
 * publication info survive suspension in these fields, and invokeSuspend stores the result, sets
 * label's resume flag and calls loadContent again, which reads them back.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ReadiumReaderActivity.loadContent. */
public final class ReaderContentContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String first;
    public String second;
    public String third;
    public PublicationInfo readiumPublication;
    public Object result;
    public int label;
    public final ReadiumReaderActivity xx;
    public ReaderContentContinuation(ReadiumReaderActivity xx, kotlin.coroutines.jvm.internal.ContinuationImpl cont) { super(cont); this.xx = xx; }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return xx.loadContent(null, null, null, null, this);
    }
}
