/*
 * Holds the suspended state of LoginHelpers.runAndFinishOnExit: fields for a callback, a
 * DispatchingSuspendLambda2, a TaggedHolder payload and an action type, plus the value it resumes
 * with and a label.
 */
package app.login;

import app.callbacks.DispatchingSuspendLambda2;
import app.core2.TaggedHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ContinuationState extends ContinuationImpl {
    public Function1 callback;
    public DispatchingSuspendLambda2 chapterHelper;
    public TaggedHolder payload;
    public int actionType;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        Object runAndFinishOnExit;
        this.result = obj;
        // Each resume sets the top bit of label and keeps its lower bits, then re-enters
        // runAndFinishOnExit with four nulls and this object, passing its return value straight
        // back.
        this.label |= Integer.MIN_VALUE;
        runAndFinishOnExit = LoginHelpers.runAndFinishOnExit(null, null, null, null, this);
        return runAndFinishOnExit;
    }

    public ContinuationState(Continuation continuation) {
        super(continuation);
    }
}
