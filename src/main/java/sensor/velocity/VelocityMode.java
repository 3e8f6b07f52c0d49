/*
 * Names the two velocity strategies and caches their entries list, built from values() when the
 * class loads.
 */
package sensor.velocity;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum VelocityMode {
    Lsq2,
    Impulse;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
