/*
 * Saves the suspended state of PlainHtmlProtectionService.protect, including the model, so that
 * protect resumes with the result of the step it waited on.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderStepContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public s00.m model;
    public Object result;
    public final PlainHtmlProtectionService service;
    public int label;

    public ReaderStepContinuation2(PlainHtmlProtectionService plainHtmlProtectionService, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.service = plainHtmlProtectionService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label flags a resume, so protect reuses this frame.
        this.label |= Integer.MIN_VALUE;
        return this.service.protect(null, null, this);
    }
}
