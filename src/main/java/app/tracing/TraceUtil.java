/*
 * Reports whether Android system tracing is currently enabled, using Trace.isEnabled.
 */
package app.tracing;

import android.os.Trace;

public abstract class TraceUtil
{
	public static boolean isEnabled()
	{
		return Trace.isEnabled();
	}
}
