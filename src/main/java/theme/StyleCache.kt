package theme

/**
 * The style resolved for the current app theme. The settings screen clears it (under this class's
 * lock) when the theme changes, so the next reader resolves the new theme's style.
 */
object StyleCache {
    @Volatile
    @JvmStatic
    var current: Any? = null
}
