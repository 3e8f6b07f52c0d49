package app.reader5

/**
 * Whether a publication's pages carry visible text. Fixed-layout books start as [UNKNOWN] until
 * their content documents are sampled (TextLayoutDetector).
 */
enum class TextCapability {
    UNKNOWN,
    TEXT,
    IMAGE_ONLY,
}
