/*
 * Five states of the speech output; getEntries returns a list built once from values().
 */
package speech;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum TtsState {
    IDLE,
    AI,
    LOCAL,
    WAITING_AI,
    UNAVAILABLE,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = AppUtils.enumEntries(values());
}
