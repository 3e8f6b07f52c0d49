package app.ui.sheet2;

/**
 * Continuation frame that re-enters c.b with its saved result and label.
 */
public final class h_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public j_2 a;
    public Object b;
    public int d;
    public final j_2 c;

    public h_2(j_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        c = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.b = result;
        // The sign bit tells the resumed call to continue from its saved state.
        d |= 0x80000000;
        return c.b(null, null, null, this);
    }
}
