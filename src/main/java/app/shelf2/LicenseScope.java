/*
 * Two license scopes, full or trial, exposed by getEntries as a list built once at class load.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum LicenseScope {

    FULL,
    TRIAL;

    private static final EnumEntries<LicenseScope> entries$0 = AppUtils.enumEntries(LicenseScope.values());

    public static EnumEntries<LicenseScope> getEntries() {
        return entries$0;
    }
}
