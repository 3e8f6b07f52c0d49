/*
 * Wraps a c10.m delegate and refuses work once either this wrapper or its store is closed. T goes
 * straight to the delegate while open. S and h0 use the delegate unless store.F(key) is true; in
 * that case they answer from the store by key and fail when the store returns null. A closed state
 * and missing store data both produce the same closedFailure result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class GuardedSessionRef implements c10.m {
    /**
     * Volatile so a close made on one thread is seen by calls running on other threads.
     */
    public volatile boolean closed;
    public final yn.v0_2 store;
    public final String key;
    public final c10.m delegate;
    public final q00.a_2 resourceId;

    public GuardedSessionRef(yn.v0_2 store, String key, c10.m delegate) {
        this.store = store;
        this.key = key;
        this.delegate = delegate;
        // Read from the delegate once here; V later returns this saved value without calling the
        // delegate.
        this.resourceId = delegate.V();
    }

    @Override
    public final q00.a_2 V() {
        return this.resourceId;
    }

    @Override
    public final Object T(kotlin.coroutines.jvm.internal.ContinuationImpl complete) {
        if (this.closed || this.store.isClosed()) return closedFailure();
        return this.delegate.T(complete);
    }

    @Override
    public final Object S(kotlin.coroutines.jvm.internal.ContinuationImpl complete) {
        if (this.closed || this.store.isClosed()) return closedFailure();
        if (!this.store.F(this.key)) {
            return this.delegate.S(complete);
        }

        Number id = this.store.O(this.key);

        if (id != null) {
            // Any Number from the store is converted to a Long before wrapping.
            return new q00.p_2(Long.valueOf(id.longValue()));
        }
        return closedFailure();
    }

    @Override
    public final Object h0(rt.l request, kotlin.coroutines.jvm.internal.ContinuationImpl complete) {
        if (this.closed || this.store.isClosed()) return closedFailure();
        if (!this.store.F(this.key)) {
            return this.delegate.h0(request, complete);
        }

        byte[] buffer = this.store.x(this.key, request);

        if (buffer != null) {
            return new q00.p_2(buffer);
        }
        return closedFailure();
    }

    @Override
    public final void close() {
        // Set before the delegate closes, so concurrent calls start returning closedFailure
        // instead of reaching a delegate that is being closed.
        this.closed = true;
        this.delegate.close();
    }

    /**
     * Builds a new failure on each call, carrying a fixed message about DRM authentication failing
     * or the session having expired.
     */
    public static q00.o_2 closedFailure() {
        return new q00.o_2(new v00.p_2("DRM 内容认证失败或会话已失效", 0));
    }
}
