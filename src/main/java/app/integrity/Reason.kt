package app.integrity

/** Why a protected-book risk assessment is not a plain ALLOW (one per evidence field). */
enum class Reason {
    SIGNATURE_MISMATCH,
    NATIVE_MISMATCH,
    HOOK_DETECTED,
    ROOTED,
    EMULATOR,
    INSTALLER_MISMATCH,
}
