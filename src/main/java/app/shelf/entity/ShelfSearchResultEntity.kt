/*
 * Holds a list of book records and a total count, defaulting to an empty list and zero.
 */
package app.shelf.entity

import app.support2.ProviderFactory

@kotlinx.serialization.Serializable
data class ShelfSearchResultEntity(
    val items: List<BookRecord> = emptyList(),
    val total: Long = 0,
) {
    companion object {
        /**
         * Slot 0 serves items and is created on first access, and slot 1, for total, is null.
         */
        val childSerializers: Array<Lazy<kotlinx.serialization.KSerializer<*>>?> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION, ProviderFactory(19)),
            null,
        )
    }
}
