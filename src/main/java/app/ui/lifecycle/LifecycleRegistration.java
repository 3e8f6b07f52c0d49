/*
 * Lifecycle observer that mirrors start and stop into a PendingLinkHolder's active flag and
 * disposes the holder on destroy. Both close and ON_DESTROY pass this observer to registry.b; on
 * destroy, dispose runs first.
 */
package app.ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.v_2;

public final class LifecycleRegistration implements LifecycleEventObserver, AutoCloseable {
    public final PendingLinkHolder owner;
    public final v_2 registry;

    public LifecycleRegistration(PendingLinkHolder pendingLinkHolder, RecordFactoryC recordFactoryC, v_2 lifecycle) {
        this.owner = pendingLinkHolder;
        this.registry = lifecycle;
    }

    public final void close() {
        this.registry.b(this);
    }

    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_START and ON_STOP change the active flag; every other event leaves it as it is.
        if (event == Lifecycle.Event.ON_START) {
            this.owner.setActive(true);
        } else if (event == Lifecycle.Event.ON_STOP) {
            this.owner.setActive(false);
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.owner.dispose();
            this.registry.b(this);
        }
    }
}
