package io

/**
 * The reader's typeface choice, stored as [value] under "BookTextFont": the book's own fonts, the
 * system font, or a serif font.
 */
enum class BookFontStyle(val value: Int) {
    ORIGINAL(0),
    DEFAULT(1),
    SERIF(2),
}
