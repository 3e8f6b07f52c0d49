/*
 * Holds the saved state of one suspended ScriptEvaluator.evaluate call and re-enters that method
 * on resume.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.Continuation;

// Continuation state for ScriptEvaluator.evaluate.
public final class LoadPageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public String owner;
    public Object result;
    public final ScriptEvaluator evaluator;

    public LoadPageContinuation(ScriptEvaluator scriptEvaluator, Continuation continuation) {
        super(continuation);
        this.evaluator = scriptEvaluator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The stored result and the sign bit on label let the re-entered evaluate carry on from
        // this object. It is passed null and 0 in place of its first two arguments.
        this.label |= Integer.MIN_VALUE;
        return this.evaluator.evaluate(null, 0L, this);
    }
}
