/*
 * Resume frame for EngineVoice.doSelect. On resume it stores the result, sets the sign bit of
 * label while keeping its low bits, and calls doSelect again with itself.
 */
package select;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SelectContinuation extends ContinuationImpl {
    public EngineVoice owner;
    public Object result;
    public int label;
    public final EngineVoice owner2;

    public SelectContinuation(EngineVoice owner, ContinuationImpl completion) {
        super(completion);
        this.owner2 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner2.doSelect(this);
    }
}
