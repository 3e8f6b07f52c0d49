package app.epub.util

/** What a book file turned out to be when inspected before opening. */
enum class DrmFormat {
    /** An ordinary EPUB without DRM. */
    PLAIN,
    /** A package under the first-generation DRM. */
    LEGACY_V1,
    /** A package under the current (v2) DRM. */
    WDRM_V2,
    /** A DRM package of a newer format than this app reads. */
    NEED_UPGRADE,
    /** Not a readable book. */
    INVALID,
}
