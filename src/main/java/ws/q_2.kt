package ws

/**
 * Collection helpers of the generated database code.
 */
object q_2 {
    /**
     * A new list with the elements of [collection] followed by those of [elements].
     */
    @JvmStatic
    fun concat(collection: Collection<*>, elements: Iterable<*>): ArrayList<Any?> {
        val result = ArrayList<Any?>(collection.size + if (elements is Collection<*>) elements.size else 10)
        result.addAll(collection)
        result.addAll(elements)
        return result
    }
}
