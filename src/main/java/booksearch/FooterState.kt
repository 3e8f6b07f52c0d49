package booksearch

/**
 * What the footer below the in-book search results says once nothing more can be loaded.
 */
enum class FooterState {
    /** All results are shown. */
    NO_MORE,

    /** The trial copy of the book only searches part of the text. */
    TRIAL_LIMITED,
}
