/*
 * Keeps the suspended state of the static ReadiumReaderActivity.restoreLocator. The publication,
 * the saved and current locators, the saved and current profiles, the anchor, the document
 * reference, two indices, elapsed nanoseconds and an attempted flag all survive suspension here.
 * invokeSuspend stores the result, sets label's top bit and calls restoreLocator again, which
 * resumes at the point label records.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import document.DocumentRef;
import app.reader5.PublicationProfile;

/** Continuation state of ReadiumReaderActivity.restoreLocator. */
public final class ReaderLocatorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int indexA;
    public int label;
    public Object result;
    public long elapsedNs;
    public boolean attempted;
    public DocumentRef documentRef;
    public final ReadiumReaderActivity activity;
    public int indexB;
    public i00.j0_2 publication;
    public i00.y_2 savedLocator;
    public i00.y_2 locator;
    public PublicationProfile savedProfile;
    public TextAnchor anchor;
    public PublicationProfile profile;
    public ReaderLocatorContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) { super(completion); this.activity = activity; }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return ReadiumReaderActivity.restoreLocator(activity, null, null, this);
    }
}
