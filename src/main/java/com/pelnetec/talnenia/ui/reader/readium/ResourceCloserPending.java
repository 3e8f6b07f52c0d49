package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

/** The role of ResourceCloser that nothing in the app builds (no ResourceCloser(..., 0) call: BudgetedCache releases
 * its budgets itself); moved out unchanged: it reads BudgetedCache's private lock, budgets and evictOverBudget and the
 * scrambled ws.x_2. */
final class ResourceCloserPending {
    public final int kind;
    public final AutoCloseable resource;
    public final Object argument;

    ResourceCloserPending(AutoCloseable resource, Object permit, int kind) {
        this.kind = kind;
        this.resource = resource;
        this.argument = permit;
    }

    public final void close() {
        switch (this.kind) {
            case 0: {
                BudgetedCache cache = (BudgetedCache) this.resource;
                Object key = this.argument;
                Iterable iterable;
                synchronized (cache.lock) {
                    // Removal and eviction run under the cache lock. The returned callbacks run
                    // only after the lock is released. An absent key skips eviction entirely.
                    iterable = cache.budgets.remove(key) == null ? ws.x_2.a : cache.evictOverBudget();
                }
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    Function0 callback = (Function0) iterator.next();
                    callback.invoke();
                }
                return;
            }
        }
    }
}
