package time;

import java.util.TimeZone;

/**
 * The device's time zone, read once when this class is first used; timestamps are stored as epoch
 * milliseconds and shown in this zone.
 */
public final class AppTimeZones {
    public static final TimeZone timeZone = TimeZone.getDefault();

    public static final TimeZone DEFAULT = timeZone;

    private AppTimeZones() {
    }
}
