/*
 * Three voice modes; getEntries returns a list built once from values().
 */
package speech;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum VoiceMode {
    AUTO,
    CLOUD_ONLY,
    LOCAL_ONLY,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = AppUtils.enumEntries(values());
}
