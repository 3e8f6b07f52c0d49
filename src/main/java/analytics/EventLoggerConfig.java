/*
 * Value object whose only field is the event version, which the constructor fixes at "1.0". The
 * send interval, retry interval and batch size exist only as constants inside hashCode and
 * toString.
 */
package analytics;

import hashing.HashMixer;

public final class EventLoggerConfig {
    public final String version;

    public EventLoggerConfig() {
        this.version = "1.0";
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        // Equality depends only on version, so any two instances with matching versions are equal;
        // the fixed numbers take no part.
        return object0 instanceof EventLoggerConfig ? this.version.equals(((EventLoggerConfig)object0).version) : false;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode(300000L) is 300000 because the high 32 bits are zero, so the seed given to
        // mixLong is 9300000 before the version is mixed in.
        int mixed = HashMixer.mixString(HashMixer.mixLong(Long.hashCode(300000L) * 31, 31, 600000L), 31, this.version);
        // Integer.hashCode(200) is 200, so the result is the mixed value plus 200, which wraps on
        // int overflow.
        return Integer.hashCode(200) + mixed;
    }

    @Override
    public final String toString() {
        return "EventLoggerConfig(sendIntervalMillis=300000, retryIntervalMillis=600000, eventVersion=" + this.version
                + ", maxEventsSentOneTime=200)";
    }
}
