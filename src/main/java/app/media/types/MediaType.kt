package app.media.types

/**
 * The media type of a publication resource, e.g. "application/xhtml+xml". [type] and [subtype]
 * are kept lowercase; [parameters] keep their order of appearance.
 */
class MediaType private constructor(
    val type: String,
    val subtype: String,
    val parameters: Map<String, String>,
) {
    override fun toString(): String =
        buildString {
            append(type).append('/').append(subtype)
            parameters.forEach { (key, value) -> append(';').append(key).append('=').append(value) }
        }

    override fun equals(other: Any?): Boolean = other is MediaType && other.toString() == toString()

    override fun hashCode(): Int = toString().hashCode()

    companion object {
        /** Unknown binary content. */
        val BINARY: MediaType = MediaType("application", "octet-stream", emptyMap())

        /** Parses "type/subtype;key=value"; null when the type or the subtype is missing. */
        fun parse(string: String): MediaType? {
            val parts = string.split(';')
            val names = parts.first().trim().split('/')
            if (names.size != 2 || names[0].isBlank() || names[1].isBlank()) return null
            val parameters = LinkedHashMap<String, String>()
            for (part in parts.drop(1)) {
                val key = part.substringBefore('=', "").trim().lowercase()
                if (key.isEmpty()) continue
                parameters[key] = part.substringAfter('=').trim().removeSurrounding("\"")
            }
            return MediaType(names[0].trim().lowercase(), names[1].trim().lowercase(), parameters)
        }
    }
}
