package app.integrity

/** Kind of location the APK is installed at (see classifyInstallPath). */
enum class InstallPathKind {
    UNAVAILABLE,
    DATA_APP,
    ADOPTED_STORAGE,
    ASEC,
    GBOX,
    APP_PRIVATE,
    SYSTEM,
    OTHER,
}
