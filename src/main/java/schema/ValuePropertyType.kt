/*
 * Describes a single-value schema property with primary-key and index flags.
 */
package schema

data class ValuePropertyType(
    override val storageType: StorageType,
    override val isNullable: Boolean,
    val isPrimaryKey: Boolean,
    val isIndexed: Boolean,
    val isFullTextIndexed: Boolean,
) : PropertyType
