package app.integrity

/**
 * Describes a restricted page: what to reinstall, where to reinstall it
 * from, and an optional fallback link.
 */
data class RestrictedPageSpec(
    val reinstallTarget: GlobalTtsOverlay?,
    val reinstallUri: String? = "https://echo.example/app",
    val fallbackUri: String? = null,
)
