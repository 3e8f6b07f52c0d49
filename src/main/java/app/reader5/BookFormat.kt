package app.reader5

/**
 * How a publication lays out its pages: reflowable text or fixed-layout pages. A
 * [PublicationProfile] keeps the declared/detected layout and the layout it is rendered with.
 */
enum class BookFormat {
    REFLOWABLE,
    FIXED,
}
