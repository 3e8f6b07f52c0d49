/*
 * Runs one coroutine job only while both cftActive and foreground are set, cancelling it
 * otherwise. Callers set the flags and then call refresh. Observers hear the result of each
 * refresh, except one that finds the job already running.
 */
package app.util9;

import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.sync.Mutex;

public final class SessionController {
    /**
     * Plain fields read only by refresh, so changing one has no effect until refresh runs.
     */
    public boolean cftActive;
    public boolean foreground;
    public Job job;
    public final CoroutineScope scope;
    public final Mutex mutex;
    public final Function0<Unit> reader;
    /**
     * Copy-on-write, so a listener may register while notifyObservers is iterating; it joins the
     * next round.
     */
    private final CopyOnWriteArrayList<Function1<Boolean, Unit>> observers = new CopyOnWriteArrayList<>();
    
    public SessionController(CoroutineScope scope, Mutex mutex, Function0<Unit> reader) {
        this.scope = scope;
        this.mutex = mutex;
        this.reader = reader;
    }

    /** Tells [listener] whether the job runs now and after every refresh. */
    public final void observe(Function1<Boolean, Unit> listener) {
        observers.add(listener);
        Job current = this.job;
        // A null job or a finished one reports false.
        listener.invoke(current != null && current.isActive());
    }

    // Keeps the lazily started job running only while both flags are set; cancels it otherwise.
    public final void refresh() {
        if (cftActive && foreground) {
            Job current = this.job;
            // A live job is left alone and observers are not notified again; a finished job is
            // replaced.
            if (current != null && current.isActive()) {
                return;
            }
            // Launched LAZY and started at once, with a new MonitorLoop wrapping reader.
            Job started = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.LAZY, new MonitorLoop(reader));
            started.start();
            this.job = started;
            notifyObservers(true);
            return;
        }
        Job current = this.job;
        if (current != null) {
            current.cancel(null);
        }
        this.job = null;
        // Runs even when no job existed, so while the flags are off, every refresh repeats false
        // to observers.
        notifyObservers(false);
    }

    private void notifyObservers(boolean running) {
        for (Function1<Boolean, Unit> listener : observers) {
            listener.invoke(running);
        }
    }
}
