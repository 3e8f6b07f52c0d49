package app.util9;

import app.progress.ResumableTask;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda;

public final class SessionController {
    /**
     * The job runs only while both flags are true. Set them before calling refresh.
     */
    public boolean hasWindowFocus;
    public boolean foreground;
    public tw.x1_2 job;
    public final yw.d_2 scope;
    public final cx.c_2 store;
    public final ReadiumTaskLambda reader;
    
    public SessionController(yw.d_2 scope, cx.c_2 store, ReadiumTaskLambda reader) {
        this.scope = scope;
        this.store = store;
        this.reader = reader;
    }

    // Keeps the lazily started job running only while both flags are set; cancels it otherwise.
    public final void refresh() {
        if (hasWindowFocus && foreground) {
            tw.p1_2 current = this.job;
            // An active job is kept, so repeated refresh calls never start a duplicate.
            if (current != null && current.b()) {
                return;
            }
            // Created lazily, started explicitly, and only then stored in job.
            tw.x1_2 started = tw.d0_2.C(scope, null, kotlinx.coroutines.CoroutineStart.LAZY, new ResumableTask(this, null, 13), 1);
            started.start();
            this.job = started;
            return;
        }
        tw.p1_2 current = this.job;
        if (current != null) {
            current.i(null);
        }
        // Cleared even when no job existed, so the next refresh starts from a clean state.
        this.job = null;
    }
}
