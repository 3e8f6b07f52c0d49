package app.integrity

/** Decision of the protected-book risk assessment. */
enum class IntegrityLevel {
    /** Protected books may be opened. */
    ALLOW,
    /** Risk signals were seen; opening goes on but is logged. */
    WARN,
    /** Protected books must not be opened; open DRM resources are closed. */
    BLOCK,
}
