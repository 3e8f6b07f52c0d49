package app.integrity

/** Whether the installed package is signed by the official signer. */
enum class InstallerOrigin {
    OFFICIAL,
    UNOFFICIAL,
    /** The signer could not be determined. */
    UNAVAILABLE,
}
