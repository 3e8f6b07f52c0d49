/*
 * Builds, on each invoke, a result from the listeners and subscribers lists of the hub reached
 * through owner.parent.observerHub; only owner and kind are stored, so those lists are looked up
 * afresh on every call.
 */
package app.adapters;

import kotlin.jvm.functions.Function0;
import ws.q_2;

public final class CachedListSupplier implements Function0 {
    public final int kind;
    public final WidgetObserverHub owner;

    public CachedListSupplier(WidgetObserverHub widgetObserverHub, int i) {
        this.kind = i;
        this.owner = widgetObserverHub;
    }

    @Override
    public final Object invoke() {
        // Every case, default included, makes the same q_2.concat call, so the value of kind does
        // not change the result.
        switch (this.kind) {
            case 0:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 1:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 2:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 3:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 4:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            default:
                return q_2.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
        }
    }
}
