package app.integrity

/** Why loading the native library failed, as [classifyLinkageError] reads it from the UnsatisfiedLinkError's message. */
enum class LinkFailureKind {
    JNI_ONLOAD_REJECTED,
    DLOPEN_FAILED,
    OTHER,
}
