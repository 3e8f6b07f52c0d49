/*
 * Turns a bridge URL into an InteractionEvent, or null when any check fails. The scheme picks the
 * ContentKind. The query is decoded into a key map, and sourceHref must resolve through the
 * supplied HrefResolver. Probe URLs become a ViewportProbe, and only if every required field
 * passes its range check. Other kinds become an Interaction carrying tap coordinates and the URL
 * with bridge-only keys removed.
 */
package app.reader5

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

object ReaderUrlCodec {
    fun parseReaderUrl(
        rawUrl: String,
        publicationHrefResolver: HrefResolver,
        receivedAtMs: Long,
    ): InteractionEvent? {
        // Rejects URLs longer than 4096 characters and negative receive times.
        if (rawUrl.length > 4096 || receivedAtMs < 0) return null
        // The text before "://" is matched case-insensitively against ContentKind wire values, and
        // an unknown scheme returns null.
        val kind = ContentKind.fromWireValue(rawUrl.substringBefore("://")) ?: return null
        // The query is the text after the first '?' up to any '#', and it is empty when there is
        // no '?'.
        val query = rawUrl.substringAfter('?', "").substringBefore('#')
        // A pair without '=' gets an empty value, pairs that fail to decode are dropped, and a
        // repeated key keeps its last value.
        val fields = query.split('&')
            .mapNotNull { pair ->
                if (pair.isBlank()) return@mapNotNull null
                val key = pair.substringBefore('=').urlDecodeOrNull() ?: return@mapNotNull null
                val field = pair.substringAfter('=', "").urlDecodeOrNull() ?: return@mapNotNull null
                key to field
            }.toMap()
        // An unresolvable sourceHref rejects the URL for every kind.
        val sourceHref = publicationHrefResolver.resolveHref(fields["sourceHref"]) ?: return null

        if (kind == ContentKind.PROBE) {
            val channel = fields["channel"]?.takeIf { it.isNotBlank() && it.length <= 96 } ?: return null
            val sequence = fields["sequence"]?.toLongOrNull()?.takeIf { it > 0L } ?: return null
            val sentAtMs = fields["sentAtMs"]?.toLongOrNull()?.takeIf { it >= 0L } ?: return null
            val topText = fields["topText"]?.shortTextOrNull() ?: return null
            val topPrefix = fields["topPrefix"]?.shortTextOrNull() ?: return null
            val bottomText = fields["bottomText"]?.shortTextOrNull() ?: return null
            // At least one of topText and bottomText must be non-empty.
            if (topText.isEmpty() && bottomText.isEmpty()) return null
            val startProgression = fields["scrollTop"]?.parseNonNegativeFinite() ?: return null
            val viewportHeight = fields["viewportHeight"]?.parseNonNegativeFinite()
                ?.takeIf { it > 0.0 } ?: return null
            // Optional DOM texts become empty when they are missing or longer than 96 characters.
            val topDomText = fields["topDomText"]?.shortTextOrNull().orEmpty()
            val topDomPrefix = fields["topDomPrefix"]?.shortTextOrNull().orEmpty()
            return Probe(
                ViewportProbe(
                    sourceHref = sourceHref,
                    channel = channel,
                    sequence = sequence,
                    sentAtMs = sentAtMs,
                    receivedAtMs = receivedAtMs,
                    scrollTop = startProgression,
                    viewportHeight = viewportHeight,
                    topText = topText,
                    topPrefix = topPrefix,
                    bottomText = bottomText,
                    topDomText = topDomText,
                    topDomPrefix = topDomPrefix,
                ),
            )
        }

        // A tap position exists only when both containerX and containerY parse as finite doubles,
        // and only SELECTION_STEP may lack it.
        val tapPosition = fields["containerX"]?.toDoubleOrNull()
            ?.takeIf { it.isFinite() }
            ?.let { x -> fields["containerY"]?.toDoubleOrNull()?.takeIf { it.isFinite() }?.let { y -> Coordinates(x, y) } }
        if (tapPosition == null && kind != ContentKind.SELECTION_STEP) return null

        // Strips the bridge-only query keys and keeps the rest of the URL as it was.
        val businessUrl = if (rawUrl.substringAfter('?', "").isEmpty()) {
            rawUrl
        } else {
            rawUrl.substringBefore('?')
                .let { path ->
                    val retainedQuery = query.split('&')
                        .filter { pair -> pair.substringBefore('=').urlDecodeOrNull() !in ignoredQueryKeys }
                    buildString {
                        append(path)
                        if (retainedQuery.isNotEmpty()) append('?').append(retainedQuery.joinToString("&"))
                        if ('#' in rawUrl) append('#').append(rawUrl.substringAfter('#', ""))
                    }
                }
        }
        return Interaction(kind, businessUrl, sourceHref, tapPosition)
    }

    /**
     * Keys that exist only for the bridge and are removed from the URL handed on as the
     * interaction's URL.
     */
    private val ignoredQueryKeys = setOf("sourceHref", "containerX", "containerY")
}

/**
 * Keeps the string only when it has at most 96 characters.
 */
private fun String.shortTextOrNull(): String? = takeIf { it.length <= 96 }

/**
 * Malformed percent escapes yield null instead of throwing.
 */
private fun String.urlDecodeOrNull(): String? =
    runCatching { URLDecoder.decode(this, StandardCharsets.UTF_8.name()) }.getOrNull()

private fun String.parseNonNegativeFinite(): Double? =
    toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 }
