/*
 * Suspension frame for PackageShelfAdder.addToShelf. It keeps the resume result plus two strings
 * and a ShelfSession alongside the Kotlin coroutine label.
 */
package app.store;

public final class CheckoutContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String first;
    public int labelBits;
    public final PackageShelfAdder owner;
    public Object result;
    public String second;
    public ShelfSession session;

    public CheckoutContinuation(PackageShelfAdder packageShelfAdder, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = packageShelfAdder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of the label follows the Kotlin suspend convention for marking a
        // resumption. The callee then reuses this frame instead of creating a new one.
        this.labelBits |= Integer.MIN_VALUE;
        // Re-enters addToShelf with null arguments and this frame as the continuation.
        return PackageShelfAdder.addToShelf(this.owner, null, null, this);
    }
}
