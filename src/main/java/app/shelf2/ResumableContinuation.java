/*
 * Continuation frame for a suspend call on ShelfComposables: it keeps the value it is resumed with
 * and calls owner.resume again, passing itself.
 */
package app.shelf2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableContinuation extends ContinuationImpl {

    public final ShelfComposables owner;
    public Object result;
    public int suspendFlags;

    public ResumableContinuation(ShelfComposables owner, ContinuationImpl interfaceoverrideTarget) {
        super(interfaceoverrideTarget);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of suspendFlags on each resume and keeps the lower bits, before resume
        // is called with null for its first two arguments.
        this.suspendFlags |= Integer.MIN_VALUE;

        return owner.resume(null, null, this);
    }
}
