/*
 * Lifecycle observer for a HostActivity. Kind 0 reacts only to ON_STOP, by cancelling pending
 * input events on the window's decor view. Any other kind forwards every event, with its source,
 * to HostActivity.handleLifecycleEvent.
 */
package app.ui.lifecycle;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class WindowCancelObserver implements LifecycleEventObserver {

    public final int kind;

    public final HostActivity activity;

    public WindowCancelObserver(HostActivity hostActivity, int i) {
        kind = i;
        activity = hostActivity;
    }
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = this.activity.getWindow();
                    // peekDecorView returns the decor view only if it already exists, without
                    // creating one. With no window or no decor view yet, there is nothing to
                    // cancel and the event is ignored.
                    View decorView = window != null ? window.peekDecorView() : null;
                    if (decorView != null) {
                        decorView.cancelPendingInputEvents();
                        return;
                    }
                    return;
                }
                return;
            default:
                HostActivity.handleLifecycleEvent(this.activity, source, event);
                return;
        }
    }
}
