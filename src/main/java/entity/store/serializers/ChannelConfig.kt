package entity.store.serializers

import kotlinx.serialization.Serializable
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

@Serializable
class ChannelConfig (
    val defaultUrl: String,
    val updateTime: Long,
    val remark: String? = null,
    val channels: List<@Serializable(with = ShareChannelLinkSerializer::class) Credit> = emptyList()
) {
    /**
     * The first entry for the given channel wins. If it is missing or its url fails isValidUrl,
     * the first "system" entry is tried. Returns null when neither yields a valid URL.
     */
    fun urlForChannel(channel: String): String? {
        (channels.firstOrNull { it.channel == channel }?.url?.takeIf(::isValidUrl))?.let { return it }
        val systemIv = channels.firstOrNull { it.channel == "system" }?.url
        systemIv?.takeIf(::isValidUrl)?.let { return it }
        return null
    }

    companion object {
        // Accepts only https URLs with a host, without whitespace, backslashes or user credentials.
        @JvmStatic
        fun isValidUrl(url: String): Boolean {
            if (url.any { it <= ' ' || it.isWhitespace() }) return false
            if (!(url.startsWith("https://", ignoreCase = true))) return false
            val rest = url.substring(8)
            val authority = rest.substringBefore('/').substringBefore('?').substringBefore('#')
            if (authority.isEmpty() || authority.contains('@')) return false
            if (url.contains('\\')) return false
            // Any exception thrown while parsing rejects the URL instead of propagating.
            val parsed = runCatching {
                URLBuilder().also { it.takeFrom(url) }.build()
            }.getOrNull() ?: return false
            return parsed.host.length > 0 &&
                parsed.user == null &&
                parsed.password == null
        }
    }
}
