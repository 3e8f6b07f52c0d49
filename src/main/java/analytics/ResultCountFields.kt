package analytics

/** Fills a finished list event with the number of rows it got and whether more pages follow. */
class ResultCountFields(val rowCount: Int, val hasNext: Boolean) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["n_product_count"] = rowCount
        map["b_has_next"] = hasNext
    }
}
