package tasks;

import android.os.Process;
import android.os.StrictMode;

import app.concurrent.NamedThreadFactory;

/**
 * Runnable that prepares the thread it runs on before the wrapped task. Kind 29 is a thread made by
 * a NamedThreadFactory: the thread takes the factory's priority and thread policy first.
 */
public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Runnable task;

    public TaggedRunnable(int kind, Object owner, Runnable task) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        if (kind == 29) {
            NamedThreadFactory factory = (NamedThreadFactory) owner;
            Process.setThreadPriority(factory.priority);
            StrictMode.ThreadPolicy policy = factory.threadPolicy;
            if (policy != null) {
                StrictMode.setThreadPolicy(policy);
            }
        }
        task.run();
    }
}
