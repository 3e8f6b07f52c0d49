/*
 * Supplies a query list on demand, read from the state registry of the owner's ServiceHolder. For
 * a registry built by ServiceHolder, that state is the owner itself. Kinds 0 and 1 return the
 * pending list; any other kind returns the done, active, ready and failed lists combined through
 * nested q_2.concat calls.
 */
package app.store.bindings;

import kotlin.jvm.functions.Function0;

import ws.q_2;

public final class LazyListProvider implements Function0 {

    public final int kind;
    public final QueueRegistry owner;

    public LazyListProvider(QueueRegistry queueController, int kind) {
        this.kind = kind;
        this.owner = queueController;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.owner.parent.state.pendingEntries;
            case 1:
                return this.owner.parent.state.pendingEntries;
            // The nesting puts doneEntries outermost, followed by activeEntries, then readyEntries
            // and failedEntries innermost. The default branch builds the same combination, so any
            // kind other than 0 or 1 behaves like 2.
            case 2:
                return q_2
                         .concat(this.owner.parent.state.doneEntries, q_2
                         .concat(this.owner.parent.state.activeEntries, q_2.concat(this.owner.parent.state.readyEntries, this.owner.parent.state.failedEntries)));
            default:
                return q_2.concat(this.owner.parent.state.doneEntries, q_2
                            .concat(this.owner.parent.state.activeEntries, q_2.concat(this.owner.parent.state.readyEntries, this.owner.parent.state.failedEntries)));
        }
    }
}
