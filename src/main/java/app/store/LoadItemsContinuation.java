/*
 * Suspension frame for PackageShelfAdder.applyShelfMove. It keeps a Book, a ShelfSession, a list
 * and a string key next to the coroutine label and the last resume result.
 */
package app.store;

import entity.store.serializers.Book;

import java.util.List;

public final class LoadItemsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int labelBits;
    public final PackageShelfAdder owner;
    public Object result;
    public Book state;
    public ShelfSession repository;
    public List items;
    public String key;

    public LoadItemsContinuation(PackageShelfAdder packageShelfAdder, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = packageShelfAdder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the label's sign bit marks this as a resumption, so applyShelfMove takes its
        // state from this frame. That is why it is re-entered with three nulls.
        this.labelBits |= Integer.MIN_VALUE;
        return PackageShelfAdder.applyShelfMove(this.owner, null, null, null, this);
    }
}
