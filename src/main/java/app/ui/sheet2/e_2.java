package app.ui.sheet2;

import kotlin.coroutines.Continuation;

/**
 * Continuation frame that re-enters d.emit carrying its saved result and label.
 */
public final class e_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public b1.s a;
    public Object b;
    public Object c;
    public int e;
    public final b1.s d;

    public e_2(b1.s owner, Continuation continuation) {
        super(continuation);
        d = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.c = result;
        // The sign bit tells the resumed call to continue from its saved state.
        e |= 0x80000000;
        return d.emit(null, this);
    }
}
