package collections

/**
 * Collection helpers that Java callers reach as static methods; sizes follow the standard library:
 * a Collection gives its size, any other Iterable the default.
 */
object CollectionUtils {
    @JvmStatic
    fun collectionSizeOrDefault(iterable: Iterable<*>, default: Int): Int =
        if (iterable is Collection<*>) iterable.size else default

    @JvmStatic
    fun sizeOrDefault(iterable: Iterable<*>, default: Int): Int = collectionSizeOrDefault(iterable, default)

    /** Throws unless the iterable holds exactly one element. */
    @JvmStatic
    fun <T> singleElement(iterable: Iterable<T>): T = iterable.single()

    @JvmStatic
    fun <T> firstOrNull(iterable: Iterable<T>): T? = iterable.firstOrNull()

    @JvmStatic
    fun <T> flatten(iterable: Iterable<Iterable<T>>): List<T> = iterable.flatten()

    @JvmStatic
    fun <T> of(elements: Array<out T>): List<T> = elements.toList()
}
