/*
 * One Callable that does one of several unrelated jobs chosen by kind: 0 runs an AsyncJob's
 * background work, 1 and 2 flush a RecordFactoryG or RecordWriter under its own lock, 3 wraps a
 * DataRow value, and any other kind connects a NetworkInfoDataCompanion's client and then throws.
 * The target must be of the type its kind expects, or the cast fails with ClassCastException.
 */
package app.async;

import android.os.Binder;

import com.google.android.gms.internal.measurement.m4;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.configcache.DataRow;
import app.configcache.DelayedTask;
import app.configcache.NetworkInfoDataCompanion;
import app.configcache.PlaceholderSpan;
import app.configcache.PlaceholderValidator;
import app.reader2.RecordFactoryG;
import app.recording.RecordWriter;

public final class TaskCallable implements Callable<Object>
{
	private final int kind;
	private final Object target;
	
	/**
	 * This constructor always sets kind 4, so call takes the client path; the delayed task and
	 * string are not stored.
	 */
	public TaskCallable(NetworkInfoDataCompanion dataObject, DelayedTask delayedTask, String value)
	{
		this.kind = 4;
		this.target = dataObject;
	}
	
	public TaskCallable(int i, Object o)
	{
		this.kind = i;
		this.target = o;
	}
	
	@Override
	public final Object call() throws IOException
	{
		switch(this.kind)
		{
		case 0:
			AsyncJob job = (AsyncJob)this.target;
			// This is set before the body runs, so JobFuture.done sees it and does not post a
			// second result.
			job.started.set(true);
			// Runs the work at background priority and always posts a (null) result afterwards
			try
			{
				// Priority 10 is Android's THREAD_PRIORITY_BACKGROUND.
				android.os.Process.setThreadPriority(10);
				job.worker.doInBackground();
				Binder.flushPendingCommands();
			}
			catch(Throwable t)
			{
				// Marks the failure and rethrows, so the FutureTask records it and JobFuture.done
				// raises it wrapped.
				job.failed.set(true);
				throw t;
			}
			finally
			{
				job.postResult(null);
			}
			return null;
		case 1:
			RecordFactoryG factoryG = (RecordFactoryG)this.target;
			synchronized(factoryG)
			{
				// A null buffer means there is nothing to write, and the call just returns null.
				if(((RecordFactoryG)this.target).buffer != null)
				{
					((RecordFactoryG)this.target).flush();
					// pendingCount is reset only after a sync; a flush alone leaves it unchanged.
					if(((RecordFactoryG)this.target).needsSync())
					{
						((RecordFactoryG)this.target).sync();
						((RecordFactoryG)this.target).pendingCount = 0;
					}
				}
			}
			return null;
		case 2:
			RecordWriter writer = (RecordWriter)this.target;
			synchronized(writer)
			{
				if(((RecordWriter)this.target).buffer != null)
				{
					((RecordWriter)this.target).flush();
					if(((RecordWriter)this.target).needsSync())
					{
						((RecordWriter)this.target).sync();
						((RecordWriter)this.target).pendingCount = 0;
					}
				}
			}
			return null;
		case 3:
			DataRow dataRow = (DataRow)this.target;
			return new m4(dataRow.value);
		default:
			break;
		}
		NetworkInfoDataCompanion dataObject = (NetworkInfoDataCompanion)this.target;
		dataObject.client.connect();
		PlaceholderSpan span = dataObject.client.span;
		PlaceholderValidator.validate(span);
		span.release();
		// Reached by every kind other than 0 to 3; it throws only after the span has been
		// validated and released.
		throw new IllegalStateException("Unexpected call on client side");
	}
}
