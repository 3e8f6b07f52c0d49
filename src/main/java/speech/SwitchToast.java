/*
 * Three toast kinds shown after a voice switch; getEntries returns a list built once from
 * values().
 */
package speech;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum SwitchToast {
    SWITCHED,
    USED_WHEN_AI_UNAVAILABLE,
    USED_WHEN_AI_RECOVERS,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = AppUtils.enumEntries(values());
}
