package tasks;

/**
 * Wraps a task handed to a thread factory; running it runs the wrapped task on the new thread.
 */
public final class DelayedTask implements Runnable {
    private final Runnable task;

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
