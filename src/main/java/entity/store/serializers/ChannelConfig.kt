package entity.store.serializers

import kotlinx.serialization.Serializable
import io.ktor.http.URLBuilder

@Serializable
class ChannelConfig (
    val defaultUrl: String,
    val updateTime: Long,
    val remark: String? = null,
    val channels: List<Credit> = emptyList()
) {
    /**
     * The first entry whose iss equals channel wins. If it is missing or its sub fails isValidUrl,
     * the first "system" entry is tried. Returns null when neither yields a valid URL.
     */
    fun urlForChannel(channel: String): String? {
        (channels.firstOrNull { it.iss == channel }?.sub?.takeIf(::isValidUrl))?.let { return it }
        val systemIv = channels.firstOrNull { it.iss == "system" }?.sub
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
                URLBuilder().also { cs.i0_2.b(it, url) }.b()
            }.getOrNull() ?: return false
            return parsed.b.length > 0 &&
                parsed.e == null &&
                parsed.f == null
        }
    }
}
