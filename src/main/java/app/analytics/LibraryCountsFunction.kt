package app.analytics

/**
 * Writes the counts and elapsed time into the event map, overwriting any same-named keys.
 */
class LibraryCountsFunction(val bookCount: Int,val categoryCount: Int,val elapsedMs: Long) :(MutableMap<String, Any>) -> Unit {
    override fun invoke(p1: MutableMap<String, Any>) {
        p1["n_book_count"] = bookCount
        p1["n_category_count"] = categoryCount
        p1["n_elapsed_ms"] = elapsedMs
    }
}
