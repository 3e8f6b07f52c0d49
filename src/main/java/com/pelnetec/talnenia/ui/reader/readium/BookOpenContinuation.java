/*
 * Carries the locals of ReadiumReaderActivity.openBook across its suspension points: document,
 * book, mapper, the four texts and position. Each resume continues the function with the value it
 * was waiting on.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class BookOpenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public zm.n_2 mapper;
    public String firstText;
    public String secondText;
    public String thirdText;
    public Object result;
    public int label;
    public DocumentRef document;
    public String fourthText;
    public om.s book;
    public final ReadiumReaderActivity activity;
    public int position;

    public BookOpenContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label flags a resume, so openBook reuses this frame instead of starting
        // over.
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.openBook(this.activity, 0, null, null, this);
    }
}
