/*
 * Lifecycle stages of an AsyncJob, which starts in PENDING.
 */
package app.async;

public enum JobState
{
	PENDING, // initial
	RUNNING,
	FINISHED,
}
