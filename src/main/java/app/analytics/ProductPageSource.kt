package app.analytics

/**
 * Where the user opened a book from; id is the value written as e_source in the reader-open
 * events.
 */
enum class ProductPageSource(val id: String) {
    SHELF("shelf"),
    SHELF_SEARCH("shelf_search"),
    NOTE("note"),
    PRODUCT_DETAIL("product_detail"),
    WIDGET("widget"),
}
