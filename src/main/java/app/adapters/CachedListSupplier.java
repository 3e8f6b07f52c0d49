package app.adapters;

import kotlin.jvm.functions.Function0;
import collections.ListUtils;

/**
 * Every kind returns the same result, so kind does not change the output. The lists are read
 * through owner.parent.observerHub rather than owner itself. The concatenation is rebuilt on each
 * invoke, so later additions are included.
 */
public final class CachedListSupplier implements Function0 {
    public final int kind;
    public final WidgetObserverHub owner;

    public CachedListSupplier(WidgetObserverHub widgetObserverHub, int i) {
        this.kind = i;
        this.owner = widgetObserverHub;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 1:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 2:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 3:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            case 4:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
            default:
                return ListUtils.concat(this.owner.parent.observerHub.listeners, this.owner.parent.observerHub.subscribers);
        }
    }
}
