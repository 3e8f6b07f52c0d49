package wrappers

import java.lang.reflect.Method

/**
 * Holds one framework object for a helper; [kind] tells which role (4: the application's
 * PackageManager, asked whether the app runs as an instant app).
 */
class Holder(@JvmField val kind: Int, @JvmField val value: Any?) {
    companion object {
        /** PackageManager.isInstantApp(), looked up once by reflection; null until found. */
        @JvmStatic
        var isInstantAppMethod: Method? = null
    }
}
