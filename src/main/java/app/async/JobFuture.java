/*
 * Completion hook for an AsyncJob: once the future finishes, done() decides whether the job still
 * needs a result posted, and turns execution failures into a RuntimeException carrying the
 * original cause.
 */
package app.async;

import android.util.Log;

import io.sentry.android.core.AppLog;
import io.sentry.SentryLevel;
import io.sentry.w4_2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JobFuture extends FutureTask<Object> {
	public final AsyncJob job;

	public JobFuture(AsyncJob job, TaskCallable callable) {
		super(callable);
		this.job = job;
	}

	@Override
	public final void done() {
		AsyncJob job = this.job;
		AtomicBoolean started = job.started;
		// Only post here if the task body never ran (it posts its own result otherwise)
		try {
			Object obj = get();
			if (!started.get()) {
				job.postResult(obj);
				return;
			}
		} catch (InterruptedException e) {
			// An interrupted wait is only logged as a warning, and no result is posted.
			AppLog.a("AsyncTask", SentryLevel.WARNING, null, e);
			AppLog.b(w4_2.WARN, null, e);
			Log.w("AsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			// The job was cancelled before the callable ran, so null is posted to still report
			// back.
			if (!started.get()) {
				job.postResult(null);
			}
		} catch (Throwable e) {
			throw new RuntimeException("An error occurred while executing doInBackground()", e);
		}
	}
}
