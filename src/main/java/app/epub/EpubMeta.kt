/*
 * Holds one EPUB metadata entry and compares entries by the value of all seven fields. Through
 * MetaBase, the name it reports is property. The value is private and can be read only through
 * getValue.
 */
package app.epub

class EpubMeta(
    id: String?,
    refines: String? = null,
    children: List<String> = emptyList(),
    property: String,
    value: String,
    lang: String,
    scheme: String? = null
): MetaBase() {
    val id: String? = id
    val refines: String? = refines
    val children: List<String> = children
    val property: String = property
    private val value: String = value
    val lang: String = lang
    val scheme: String? = scheme

    override fun getName(): String = property

    override fun getValue(): String = value

    /**
     * Two entries are equal only when every field matches, including lang and the order of
     * children.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpubMeta) return false

        if (id != other.id) return false
        if (refines != other.refines) return false
        if (children != other.children) return false
        if (property != other.property) return false
        if (value != other.value) return false
        if (lang != other.lang) return false
        if (scheme != other.scheme) return false

        return true
    }

    /**
     * Combines the same seven fields as equals with a multiplier of 31, counting null fields as 0,
     * so equal entries always hash alike.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (refines?.hashCode() ?: 0)
        result = 31 * result + children.hashCode()
        result = 31 * result + property.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + lang.hashCode()
        result = 31 * result + (scheme?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, value included, under the label "Meta" rather than the class name.
     */
    override fun toString(): String = buildString {
        append("Meta(")
        append("id=$id, ")
        append("refines=$refines, ")
        append("children=$children, ")
        append("property=$property, ")
        append("value=$value, ")
        append("lang=$lang, ")
        append("scheme=$scheme")
        append(")")
    }
}
