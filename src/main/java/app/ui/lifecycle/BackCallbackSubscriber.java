/*
 * Navigation handler that, on construction, creates a NavigationRegistration around a
 * CallbackAdapter for the given dispatcher and adds itself to it. Enabled changes are ignored.
 */
package app.ui.lifecycle;

import app.callbacks3.CallbackAdapter;
import app.navigation.NavigationHandler;
import app.navigation.NavigationRegistration;

public final class BackCallbackSubscriber extends NavigationHandler {
    public final NavigationRegistration registration;

    public BackCallbackSubscriber(RecordFactoryC dispatcher) {
        NavigationRegistration navigationRegistration = new NavigationRegistration(new CallbackAdapter(12, dispatcher));
        // Runs before registration is assigned, so anything addHandler triggers on this handler
        // still sees that field as null.
        navigationRegistration.addHandler(this);
        this.registration = navigationRegistration;
    }

    @Override
    public final void onEnabledChanged(boolean z) {
    }
}
