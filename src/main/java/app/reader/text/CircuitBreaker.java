/*
 * Tracks failures and trips from NORMAL to DEGRADED once three failures are counted while NORMAL,
 * stamping the time of the trip.
 */
package app.reader.text;

import app.diagnostics2.ElapsedRealtime;

public final class CircuitBreaker {
    public long degradedAt;
    public int failures;
    public long probeCount;
    /**
     * Volatile so that a read outside the lock sees the latest state written by the synchronized
     * method.
     */
    public volatile CircuitState state;
    public final int threshold;
    public final long windowMillis;

    public CircuitBreaker() { super(); ElapsedRealtime realtime = ElapsedRealtime.instance; this.threshold = 3; this.windowMillis = 60000L; this.state = CircuitState.NORMAL; }

    // Counts a failure while NORMAL; reaching the threshold switches the state to DEGRADED.
    public final synchronized WriterTransition recordFailure() {
        CircuitState current = this.state;
        CircuitState normal = CircuitState.NORMAL;
        if (current != normal) {
            return null;
        }
        // With threshold 3, the first two failures return null and the third trips the breaker.
        if (++this.failures < this.threshold) {
            return null;
        }
        this.degradedAt = ((Number) ElapsedRealtime.instance.invoke()).longValue();
        // Resetting here means the next count starts from zero rather than from 3.
        this.failures = 0;
        this.probeCount = 0L;
        CircuitState degraded = this.state = CircuitState.DEGRADED;
        return new WriterTransition(normal, degraded, 0L, 0L);
    }
}
