/*
 * Packs a deferred action as an int selector plus two untyped arguments, so one Runnable class can
 * serve several call sites. run casts the arguments according to kind. Kind 14 passes an activity
 * from a weak reference to diagnostics tracking, and only does so when logging and diagnostics are
 * both enabled. Kind 15 saves a snapshot under "start". Kind 16 hands a string to a callback. Any
 * other kind sets a TextView's text and fades it in.
 */
package app.concurrent;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.diagnostics2.AppStateTracker;
import app.diagnostics2.DiagnosticsController;
import app.diagnostics2.LoggerHolder;
import app.diagnostics2.StateRecordLambda;
import app.diagnostics2.StateSnapshot;

/** Runs one of several deferred actions, selected by {@code kind}, on two captured arguments. */
public final class DispatchTask implements Runnable {
    /**
     * kind decides how first and second are cast in run, so a pair that does not match its kind
     * fails with ClassCastException when run executes, not at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchTask(int i,Object obj,Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = null;
        switch (i) {
            // Kinds 0 to 13 and the kind-11 constructor are in DispatchTaskPending.java: their classes (view-compat tags,
            // TTS playback lease, crash report, work futures, QR decoding) are missing.
            case 14:
                Application application = (Application) this.first;
                Reference reference = ((WeakReference) this.second);
                if (LoggerHolder.instance.getEnabled() && DiagnosticsController.isEnabledFor(application)) {
                    // The reference itself may be null, and get returns null once the activity is
                    // collected; either way track receives a null activity.
                    if (reference != null) {
                        obj = reference.get();
                    }
                    DiagnosticsController.track(application,(Activity) obj);
                    return;
                }
                return;
            case 15:
                AppStateTracker stateTracker = (AppStateTracker) this.first;
                StateSnapshot snapshot = (StateSnapshot) this.second;
                stateTracker.saveSnapshot(snapshot, "start");
                return;
            case 16:
                ((StateRecordLambda) this.first).invoke((String) this.second);
                return;

            default:
                TextView textView = (TextView) this.first;
                textView.setText((String) this.second);
                // Animates alpha up to fully opaque over 75 ms, starting from whatever alpha the
                // view currently has.
                textView.animate().alpha(1.0f).setDuration(75L).start();
                return;
        }
    }

}
