/*
 * Fills an event attribute map with the library's book and category counts and the elapsed
 * milliseconds when invoked.
 */
package app.analytics

class LibraryCountsFunction(val bookCount: Int,val categoryCount: Int,val elapsedMs: Long) :(MutableMap<String, Any>) -> Unit {
    override fun invoke(attributes: MutableMap<String, Any>) {
        attributes["n_book_count"] = bookCount
        attributes["n_category_count"] = categoryCount
        attributes["n_elapsed_ms"] = elapsedMs
    }
}
