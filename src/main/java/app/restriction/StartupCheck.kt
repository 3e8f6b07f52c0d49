package app.restriction

/** The startup check that restricted the app: the package, its install source or its signer. */
enum class StartupCheck {
    STARTUP_PACKAGE,
    STARTUP_SOURCE,
    STARTUP_SIGNER,
}
