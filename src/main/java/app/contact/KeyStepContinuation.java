/*
 * Continuation frame that keeps an AuthClient and a key string across suspension. On resume it
 * calls d_2.c0 with five null arguments and this frame.
 */
package app.contact;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyStepContinuation extends ContinuationImpl {
    public AuthClient client;
    public String key;
    public int label;
    public Object result;

    public KeyStepContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return com.bumptech.glide.d_2.c0(null, null, null, null, null, this);
    }
}
