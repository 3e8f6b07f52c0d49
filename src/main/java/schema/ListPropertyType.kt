/*
 * Describes a list schema property: storage type, nullability, computed flag.
 */
package schema

data class ListPropertyType(
    override val storageType: StorageType,
    override val isNullable: Boolean,
    val isComputed: Boolean,
) : PropertyType
