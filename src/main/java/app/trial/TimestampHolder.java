/*
 * Holds a single nullable Long, so an absent time is stored as null.
 */
package app.trial;

public final class TimestampHolder {
    public final Long value;

    public TimestampHolder(Long value) {
        this.value = value;
    }
}
