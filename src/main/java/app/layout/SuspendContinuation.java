/*
 * Continuation frame for CallbackAdapter.handle, saving a string, an item and four ints as that
 * method's locals across suspension points.
 */
package app.layout;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.bridge.CallbackAdapter;

import q00.Item;

public final class SuspendContinuation extends ContinuationImpl {
    public String savedText;
    public Item savedItem;
    public int firstInt;
    public int secondInt;
    public int thirdInt;
    public int fourthInt;
    public Object result;
    public int label;
    public final CallbackAdapter owner;

    public SuspendContinuation(CallbackAdapter adapter, ContinuationImpl completion) {
        super(completion);
        this.owner = adapter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks this call as a resumption, so handle reuses this frame and
        // its saved fields instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.owner.handle(null, null, this);
    }
}
