/*
 * Immutable record of a mouse-wheel scroll amount with its timestamp and an apply-immediately
 * flag. plus merges two records. equals, hashCode and toString cover all three fields, and value
 * is compared and printed through ValueMath.
 */
package app.config;

import app.geometry.ValueMath;
import app.hashing.HashMixer;

public final class MouseWheelDelta {
    public final long value;
    public final long timeMillis;
    public final boolean shouldApplyImmediately;

    public MouseWheelDelta(long j, long j2, boolean z) {
        this.value = j;
        this.timeMillis = j2;
        this.shouldApplyImmediately = z;
    }

    /**
     * The values are summed, the time is the later of the two, and the flag comes only from the
     * left operand. Example: (time 100, immediate true) plus (time 120, false) gives time 120,
     * immediate true; swapping the operands gives false.
     */
    public final MouseWheelDelta plus(MouseWheelDelta mouseWheelDelta) {
        return new MouseWheelDelta(ValueMath.plus(this.value, mouseWheelDelta.value), Math.max(this.timeMillis, mouseWheelDelta.timeMillis), this.shouldApplyImmediately);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MouseWheelDelta)) {
            return false;
        }
        MouseWheelDelta other = (MouseWheelDelta) obj;
        if (!ValueMath.isEqual(this.value, other.value) || this.timeMillis != other.timeMillis || this.shouldApplyImmediately != other.shouldApplyImmediately) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines the value's hash times 31 with timeMillis through HashMixer.mix, then adds the
        // flag's Boolean hash.
        return Boolean.hashCode(this.shouldApplyImmediately) + HashMixer.mix(Long.hashCode(this.value) * 31, 31, this.timeMillis);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("MouseWheelScrollDelta(value=");
        sb.append((Object) ValueMath.format(this.value));
        sb.append(", timeMillis=");
        sb.append(this.timeMillis);
        sb.append(", shouldApplyImmediately=");
        return com.google.android.gms.internal.play_billing.g0_2.r(sb, this.shouldApplyImmediately, ')');
    }
}
