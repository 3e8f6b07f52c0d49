package app.reader5

/**
 * The reader's colour scheme: light or dark.
 */
enum class ColorScheme {
    LIGHT,
    DARK,
}
