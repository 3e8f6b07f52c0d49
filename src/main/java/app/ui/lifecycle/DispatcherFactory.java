/*
 * Factory function bound to an AppDatabaseHolder; each invoke creates a new object. Kind 0 makes a
 * NavigationInput and adds it to the holder's navigation event dispatcher before returning it.
 * Other kinds return a RecordFactoryC wrapping a DispatchRunnable for the holder.
 */
package app.ui.lifecycle;

import app.navigation.NavigationInput;
import app.task.DispatchRunnable;

import kotlin.jvm.functions.Function0;

public final class DispatcherFactory implements Function0 {

    public final int kind;

    public final AppDatabaseHolder owner;

    public DispatcherFactory(AppDatabaseHolder appDatabaseHolder, int i) {
        kind = i;
        owner = appDatabaseHolder;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                NavigationInput input = new NavigationInput();
                this.owner.getNavigationEventDispatcher().addInput(input);
                return input;
            default:
                return new RecordFactoryC(new DispatchRunnable(16, this.owner));
        }
    }
}
