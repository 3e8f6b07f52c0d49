/*
 * Immutable long holder; without an equals override, instances compare by identity.
 */
package select;

public final class Timestamp2 {
    public final long timestamp;
    public Timestamp2(long timestamp) {
        this.timestamp = timestamp;
    }
}
