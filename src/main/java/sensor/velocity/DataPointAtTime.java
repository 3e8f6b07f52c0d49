/*
 * Mutable time and value pair used as a ring-buffer slot. Equality compares time exactly and value
 * through Float.compare, so NaN equals NaN while 0.0 and -0.0 differ. hashCode mixes both fields
 * in a way consistent with equals.
 */
package sensor.velocity;

import app.strings.Strings;

public final class DataPointAtTime {
    public long time;
    public float dataPoint;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataPointAtTime)) {
            return false;
        }
        DataPointAtTime dataPointAtTime = (DataPointAtTime) obj;
        return this.time == dataPointAtTime.time && Float.compare(this.dataPoint, dataPointAtTime.dataPoint) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.dataPoint) + (Long.hashCode(this.time) * 31);
    }

    public final String toString() {
        return Strings.appendAndClose(new StringBuilder("DataPointAtTime(time=").append(this.time).append(", dataPoint="), this.dataPoint, ')');
    }
}
