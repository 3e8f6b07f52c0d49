/*
 * Turns reading-position JSON and resource ids into log text. Resource ids appear as-is only when
 * they look like plain ids, and page paths appear only as SHA-256 hashes. describePosition parses
 * the payload and feeds formatResourceLog, which shares its id rule with format.
 */
package app.cysatia

import app.api.ApiHolder
import io.ktor.http.decodeURLPart
import java.security.MessageDigest
import kotlinx.serialization.json.JsonObject as ResponseMap
import kotlinx.serialization.json.JsonPrimitive as ResponseScalar
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.long

internal object ResourceLogFormatter {
    private val resourceIdPattern = Regex("[A-Za-z0-9_.-]{1,128}")

    fun describePosition(payload: String): String {
        return runCatching {
            // A payload starting with '%' is treated as URL-encoded and decoded before parsing.
            val text = if (payload.startsWith("%")) {
                payload.decodeURLPart()
            } else {
                payload
            }
            // Valid JSON that is not an object, or any thrown parse error, gives position=invalid.
            val element = ApiHolder.json.parseToJsonElement(text) as? ResponseMap
                ?: return "position=invalid"
            // A firstWordOffset that cannot be read as an Int throws out to runCatching and spoils
            // the whole result, whereas lastUpdateTime falls back to none on
            // NumberFormatException.
            formatResourceLog(
                resourceId = (element["resourceId"] as? ResponseScalar)
                    ?.contentOrNull,
                pageHash = (element["pagePath"] as? ResponseScalar)
                    ?.contentOrNull,
                wordOffset = (element["firstWordOffset"] as? ResponseScalar)
                    ?.int,
                lastUpdateTime = (element["lastUpdateTime"] as? ResponseScalar)
                    ?.let { scalar ->
                        try {
                            scalar.long
                        } catch (e: NumberFormatException) {
                            null
                        }
                    },
            )
        }.getOrElse {
            "position=invalid"
        }
    }

    /** A resource id as the sync log shows it: kept when it looks like an id, else hashed; null gives "none". */
    fun format(resourceId: String?): String = resourceId?.sanitizeResourceId() ?: "none"

    fun formatResourceLog(
        resourceId: String?,
        pageHash: String?,
        wordOffset: Int?,
        lastUpdateTime: Long?,
    ): String {
        val normalizedId = resourceId?.sanitizeResourceId() ?: "none"
        val normalizedHash = pageHash?.digestToken() ?: "none"
        val normalizedOffset = wordOffset?.toString() ?: "none"
        val normalizedTime = lastUpdateTime?.toString() ?: "none"
        return "resourceId=$normalizedId " +
                "pageHash=$normalizedHash " +
                "firstWordOffset=$normalizedOffset " +
                "lastUpdateTime=$normalizedTime"
    }

    /**
     * A full match of 1 to 128 letters, digits, '_', '.' or '-' keeps the id; anything else,
     * including an empty or 129-character string, becomes hash: plus the digest.
     */
    private fun String.sanitizeResourceId(): String {
        return if (resourceIdPattern.matches(this)) {
            this
        } else {
            "hash:${digestToken()}"
        }
    }

    /**
     * SHA-256 of the UTF-8 bytes written as lowercase hex, two digits per byte, so byte -1 gives
     * ff and 10 gives 0a, 64 characters in all.
     */
    private fun String.digestToken(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = encodeToByteArray()
        digest.update(bytes, 0, bytes.size)
        return digest.digest()
            .joinToString(separator = "") { byte ->
                (byte.toInt() and 0xFF).toString(16).padStart(2, '0')
            }
    }
}
