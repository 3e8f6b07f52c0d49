package app.tts4

import android.content.Context
import android.content.res.Configuration
import app.constants.ThemeMode

/**
 * The app settings the SDK keeps: the theme, stored under "theme_style" as ThemeMode.value.
 * A theme never chosen is LIGHT, the theme the manifest gives the app.
 */
class SdkSettings(val context: Context) {

    private val store = context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)

    var theme: ThemeMode
        get() {
            val value = store.getInt("theme_style", ThemeMode.LIGHT.value)
            return ThemeMode.entries.firstOrNull { it.value == value } ?: ThemeMode.LIGHT
        }
        set(mode) {
            store.edit().putInt("theme_style", mode.value).apply()
        }

    /** LIGHT and DARK decide by themselves; FIT_SYSTEM follows the system's night mode. */
    fun isLightMode(): Boolean = when (theme) {
        ThemeMode.LIGHT -> true
        ThemeMode.DARK -> false
        ThemeMode.FIT_SYSTEM ->
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
    }

    fun isDayMode(): Boolean = isLightMode()

    /** Whether the WeChat guide's web page is loaded ahead while its popup is shown (on unless turned off). */
    fun isPrefetchEnabled(): Boolean = store.getBoolean("guide_prefetch_enabled", true)
}
