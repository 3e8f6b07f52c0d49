package select;

import ct.c_2;

public final class SelectContinuation extends c_2 {
    public EngineVoice owner;
    public Object result;
    public int label;
    public final EngineVoice owner2;

    public SelectContinuation(EngineVoice owner, c_2 completion) {
        super(completion);
        this.owner2 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters doSelect with this same continuation.
        this.label |= Integer.MIN_VALUE;
        return owner2.doSelect(this);
    }
}
