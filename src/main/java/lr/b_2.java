/*
 * A coroutine continuation that stores the result it was resumed with in a, sets the sign bit of
 * c, and re-enters b on its owner with null and itself.
 */
package lr;

public final class b_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object a;
    public int c;
    public final c_2 b;

    public b_2(c_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        b = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.a = result;
        c |= 0x80000000;
        return b.b(null, this);
    }
}
