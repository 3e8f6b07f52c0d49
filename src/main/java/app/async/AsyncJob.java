/*
 * Runs a TaskBody as a FutureTask: the constructor wraps this job in a kind-0 TaskCallable and
 * that callable in a JobFuture, whose done() posts a result only if the callable never started.
 * Results reach the main thread through one shared Handler.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import app.tasks2.TaskRunner;
import app.util6.TaskBody;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncJob implements Runnable
{
	public static Handler mainHandler;
	public final TaskBody worker;
	public final JobFuture future;
	public volatile JobState state;
	public final AtomicBoolean failed;
	public final AtomicBoolean started;
	
	public AsyncJob(TaskBody taskBody)
	{
		this.started = new AtomicBoolean();
		this.failed = new AtomicBoolean();
		this.state = JobState.PENDING;
		this.worker = taskBody;
		TaskCallable callable = new TaskCallable(0, this);
		this.future = new JobFuture(this, callable);
	}
	
	/**
	 * Posts the result to the main thread, creating the shared main-thread handler on first use.
	 */
	public final void postResult(Object object)
	{
		Handler handler;
		// The class-level lock means concurrent first posts create only one main-thread Handler.
		synchronized(AsyncJob.class)
		{
			if(mainHandler == null)
			{
				mainHandler = new Handler(Looper.getMainLooper());
			}
			handler = mainHandler;
		}
		handler.post(new TaskRunner(this, false, object, 7));
	}
	
	@Override
	public final void run()
	{
		this.worker.execute();
	}
}
