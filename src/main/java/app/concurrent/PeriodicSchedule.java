/*
 * Holds the arguments for a repeating schedule until schedule is given a completer, then registers
 * it on the executor's scheduler. Kind 0 schedules at a fixed rate and any other kind with a fixed
 * delay. Each tick only posts an ExecutorDispatch, which runs the command on the delegate
 * executor.
 */
package app.concurrent;

import app.core2.FileDownloadDatabase;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PeriodicSchedule implements FutureScheduler {
    public final int kind;
    public final SchedulingExecutor executor;
    public final Runnable command;
    public final long initialDelay;
    public final long period;
    public final TimeUnit unit;

    public PeriodicSchedule(SchedulingExecutor executor, Runnable command, long initialDelay, long period, TimeUnit unit, int kind) {
        this.kind = kind;
        this.executor = executor;
        this.command = command;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(FileDownloadDatabase completer) {
        switch (this.kind) {
            case 0:
                SchedulingExecutor owner = this.executor;
                // The tick's work is just an execute call, so a failing command surfaces on the
                // delegate thread and not in this periodic task.
                return owner.scheduler.scheduleAtFixedRate(new ExecutorDispatch(owner, this.command, completer, 0), this.initialDelay, this.period, this.unit);
            default:
                SchedulingExecutor owner2 = this.executor;
                // Dispatch mode 2 maps to ReportingRunnable mode 1, which records each failure in
                // the future and swallows it.
                return owner2.scheduler.scheduleWithFixedDelay(new ExecutorDispatch(owner2, this.command, completer, 2), this.initialDelay, this.period, this.unit);
        }
    }
}
