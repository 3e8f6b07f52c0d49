package settings

import app.prefs.PreferenceEditor

/**
 * Reads the user's app settings from the app config. [kind] 1 is the only store the app has (the
 * "appConfig" preferences); [current] reads the values afresh on each call.
 */
class SettingsAccessor(val kind: Int) {

    /** The settings as stored right now. */
    class Settings(
        /** Purchased books start downloading on their own after login or a purchase sync. */
        val autoDownloadEnabled: Boolean,
    )

    fun current(): Settings {
        val prefs = when (kind) {
            1 -> PreferenceEditor.getInstance().sharedPreferences
            else -> throw IllegalArgumentException("unknown settings store $kind")
        }
        return Settings(autoDownloadEnabled = prefs.getBoolean("AutoDownloadEnabled", true))
    }
}
