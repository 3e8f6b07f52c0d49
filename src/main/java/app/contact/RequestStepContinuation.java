package app.contact;

import app.entity.Token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Frame for owner.renewToken; block and state are the callee's locals saved across suspension.
 */
public final class RequestStepContinuation extends ContinuationImpl {
    public Function2 block;
    public int label;
    public final io.sentry.android.sqlite.SdkRepository owner;
    public Object result;
    public Token state;

    public RequestStepContinuation(io.sentry.android.sqlite.SdkRepository sqliteDataHolder, ContinuationImpl continuation) {
        super(continuation);
        this.owner = sqliteDataHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume, so the callee can tell this frame from a fresh call; the
        // lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        // Both regular arguments are null, and the saved block and state come back through this
        // frame.
        return this.owner.renewToken(null, null, this);
    }
}
