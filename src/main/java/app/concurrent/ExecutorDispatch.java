/*
 * Runs on the scheduler tick and only posts the command to the executor's delegate, wrapped in a
 * ReportingRunnable that reports the outcome to the completer's future.
 */
package app.concurrent;

import app.core2.FileDownloadDatabase;

public final class ExecutorDispatch implements Runnable {
    public final int mode;
    public final SchedulingExecutor executor;
    public final Runnable command;
    public final FileDownloadDatabase completer;

    public ExecutorDispatch(SchedulingExecutor executor, Runnable command, FileDownloadDatabase completer, int mode) {
        this.mode = mode;
        this.executor = executor;
        this.command = command;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // mode is remapped: 0 stays 0, 1 becomes 2, and any other value becomes 1.
        // PeriodicSchedule's fixed-delay path passes 2, which therefore yields ReportingRunnable
        // mode 1.
        switch (this.mode) {
            case 0:
                this.executor.delegate.execute(new ReportingRunnable(this.command, this.completer, 0));
                return;
            case 1:
                this.executor.delegate.execute(new ReportingRunnable(this.command, this.completer, 2));
                return;
            default:
                this.executor.delegate.execute(new ReportingRunnable(this.command, this.completer, 1));
                return;
        }
    }
}
