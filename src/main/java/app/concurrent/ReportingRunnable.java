/*
 * Runs a task and reports its outcome into the DownloadListener held in completer.wrapped. Mode 0
 * records an exception and rethrows it, mode 1 records it and swallows it, and any other mode also
 * completes the future with null on success. Only Exception is caught, so an Error propagates
 * without being recorded.
 */
package app.concurrent;

import app.core2.FileDownloadDatabase;

import futures.ResultFuture;

public final class ReportingRunnable implements Runnable {
    public final int mode;
    public final Runnable task;
    public final FileDownloadDatabase completer;

    public ReportingRunnable(Runnable task, FileDownloadDatabase completer, int mode) {
        this.mode = mode;
        this.task = task;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Runnable runnable = this.task;
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    ((DownloadListener) this.completer.wrapped).setException(e);
                    // Rethrowing lets the executing thread see the failure as well as the future.
                    throw e;
                }
            case 1:
                Runnable runnable2 = this.task;
                try {
                    runnable2.run();
                    return;
                } catch (Exception e2) {
                    ((DownloadListener) this.completer.wrapped).setException(e2);
                    return;
                }
            default:
                Runnable runnable3 = this.task;
                // The cast runs before the task, so a wrapped value of the wrong type fails
                // without running it.
                ResultFuture future = (DownloadListener) this.completer.wrapped;
                try {
                    runnable3.run();
                    // A Runnable yields no value, so success completes the future with null.
                    future.set(null);
                    return;
                } catch (Exception e3) {
                    future.setException(e3);
                    return;
                }
        }
    }
}
