package app.cysatia

import jsonerror.ConversionException
import jsonmodel.ResponseMap
import jsonmodel.ResponseScalar
import jsonmodel.asInt
import jsonmodel.asLong
import jsonmodel.asString
import support.ApiHolder
import support.TokenDigest
import urlcodec.decodeUrlComponent

internal object ResourceLogFormatter {
    private val resourceIdPattern = Regex("[A-Za-z0-9_.-]{1,128}")

    fun describePosition(payload: String): String {
        return runCatching {
            val text = if (payload.startsWith("%")) {
                payload.decodeUrlComponent()
            } else {
                payload
            }
            val element = ApiHolder.parseElement(text) as? ResponseMap
                ?: return "position=invalid"
            formatResourceLog(
                resourceId = (element["resourceId"] as? ResponseScalar)
                    ?.asString(),
                pageHash = (element["pagePath"] as? ResponseScalar)
                    ?.asString(),
                wordOffset = (element["firstWordOffset"] as? ResponseScalar)
                    ?.asInt(),
                lastUpdateTime = (element["lastUpdateTime"] as? ResponseScalar)
                    ?.let { scalar ->
                        try {
                            scalar.asLong()
                        } catch (e: ConversionException) {
                            null
                        }
                    },
            )
        }.getOrElse {
            "position=invalid"
        }
    }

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

    private fun String.sanitizeResourceId(): String {
        return if (resourceIdPattern.matches(this)) {
            this
        } else {
            "hash:${digestToken()}"
        }
    }

    private fun String.digestToken(): String {
        val digest = TokenDigest()
        val bytes = encodeToByteArray()
        digest.update(bytes.size, bytes)
        return digest.digest()
            .joinToString(separator = "") { byte ->
                (byte.toInt() and 0xFF).toString(16).padStart(2, '0')
            }
    }
}
