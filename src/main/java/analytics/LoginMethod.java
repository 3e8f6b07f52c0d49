/*
 * Lists six login methods, each tied to a fixed lower-case string from getValue(), including
 * sso_native and sso_web.
 */
package analytics;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum LoginMethod {
    Email("email"),
    Phone("phone"),
    Google("google"),
    Apple("apple"),
    SsoNative("sso_native"),
    SsoWeb("sso_web");

    /**
     * Created once from values() when the enum is initialised, so getEntries always returns this
     * same shared object.
     */
    private static final EnumEntries $ENTRIES = AppUtils.createEntries(values());
    private final String value;

    LoginMethod(String value) {
        this.value = value;
    }

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
