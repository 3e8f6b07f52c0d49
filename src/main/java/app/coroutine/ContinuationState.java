/*
 * Continuation that keeps an iterator, an index and a result between suspensions, and on resume
 * hands itself back to owner.r.
 */
package app.coroutine;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

/**
 * 协程续体：保存挂起时的迭代状态，恢复时交回所属对象继续执行。
 */
public final class ContinuationState extends ContinuationImpl {

    public final io.sentry.android.sqlite.SdkRepository owner;
    public int index;
    public Iterator iterator;
    public Object result;
    public int resultState;

    public ContinuationState(io.sentry.android.sqlite.SdkRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit while keeping the other flag bits, before re-entering owner.r with
        // this object.
        this.resultState |= Integer.MIN_VALUE;
        return owner.r(this);
    }
}
