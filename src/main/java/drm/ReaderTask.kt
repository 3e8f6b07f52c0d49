/*
 * Holds one of two deferred tasks and runs it when invoked. The constructor chosen sets kind and
 * fills the generic slots, and invoke casts them back by kind. Kind 0 reports a license failure:
 * for some actions it first removes the stored license and calls the failure callback, then it
 * always logs an analytics event. Kind 1 finds a bookmark position in a chapter, first by matching
 * the text and then by the stored offsets, and returns it or null.
 */
package drm

import com.google.android.gms.internal.measurement.b4_2
import drm.UserResourceRef as ActivationTicket
import com.pelnetec.talnenia.ui.reader.readium.LegacyTextOffsetMapper
import com.pelnetec.talnenia.ui.reader.readium.OffsetMatch
import com.pelnetec.talnenia.ui.reader.readium.ProbeMode
import com.pelnetec.talnenia.ui.reader.readium.RangeMatcher
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookmarkPagePosition
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TextNormalizer

/**
 * Implementing Function0 lets either task be passed wherever a no-argument function is expected.
 */
class ReaderTask : Function0<Any?> {
    /**
     * Set to 0 by the license constructor and to 1 by the bookmark constructor; invoke sends any
     * value other than 0 to the bookmark branch.
     */
    @JvmField val kind: Int
    /**
     * The slots change meaning with kind, so a cast in invoke fails if a slot is filled in a
     * layout that kind does not expect.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val firstInt: Int
    @JvmField val fourth: Any?
    @JvmField val secondInt: Int
    @JvmField val fifth: Any?

    constructor(
        action: LicenseAction,
        client: LicenseClient,
        ticket: ActivationTicket,
        errno: Int,
        request: LicenseRequest,
        retryCount: Int,
        response: LicenseResponse
    ) {
        kind = 0
        first = action
        second = client
        third = ticket
        // In kind 0 firstInt is the error number; in kind 1 it is the stored start offset.
        firstInt = errno
        fourth = request
        secondInt = retryCount
        fifth = response
    }

    constructor(
        mapper: LegacyTextOffsetMapper,
        href: String,
        start: Int,
        end: Int,
        activity: ReadiumReaderActivity,
        locator: String,
        anchorText: String
    ) {
        kind = 1
        first = mapper
        second = href
        firstInt = start
        secondInt = end
        // Here third holds the activity and second the href, which is not the order the license
        // constructor uses.
        third = activity
        fourth = locator
        fifth = anchorText
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val action = first as LicenseAction
                val context = (second as LicenseClient).context
                val ticket = third as ActivationTicket
                val request = fourth as LicenseRequest
                val response = fifth as LicenseResponse
                val errno = firstInt
                // Only these two actions delete the stored license and call onFailure; every
                // failure is still logged below.
                if (action == LicenseAction.REVOKE || action == LicenseAction.REDOWNLOAD) {
                    (context.store as LicenseStore).delete(ticket.userId, ticket.resourceId, ticket.kind)
                    (context.onFailure as Function2<Any?, Any?, Any?>).invoke(ticket, errno)
                }
                val analytics = context.analytics as EventLogger
                // A ticket with no context key is logged as a first issue, and any other ticket as
                // a renewal.
                val mode = if (ticket.contextKey == null) "issue" else "renew"
                val fields = mapOf(
                    "mode" to mode,
                    "errno" to errno,
                    "cryptoSuite" to request.cryptoSuite.id,
                    "retryCount" to secondInt
                )
                val traceId = response.traceId
                // The traceId field is added only when the response has one, so the event has four
                // or five fields.
                analytics.log(
                    "drm_license_failed",
                    fields + (if (traceId != null) mapOf("traceId" to traceId) else emptyMap())
                )
                return Unit
            }
            else -> {
                val mapper = first as LegacyTextOffsetMapper
                val href = second as String
                val activity = third as ReadiumReaderActivity
                val locator = fourth as String
                val anchorText = fifth as String
                // With no chapter text, no probing takes place, and the result is null even when
                // the stored offsets are valid, because a snippet needs text.
                val text = mapper.chapterText(href)
                var position: ReadiumBookmarkPagePosition? = null
                val normalized = if (text != null) {
                    TextNormalizer.normalize(text, mapper.offsetTable(href))
                } else {
                    null
                }
                val start = firstInt
                var probedEnd = -1
                // This stays -1 when there is no text or when the locator yields no text context.
                val probedStart = if (normalized != null) {
                    val textContext = ReadiumReaderActivity.parseTextContext(locator)
                    if (textContext == null) {
                        -1
                    } else {
                        RangeMatcher.locateStart(
                            normalized,
                            activity.normalizeContext(textContext.before),
                            activity.normalizeContext(textContext.after),
                            start,
                            null
                        )
                    }
                } else {
                    -1
                }
                val end = secondInt
                if (normalized != null) {
                    // The end is probed separately from the anchor text, so one bound can be found
                    // while the other is not.
                    probedEnd = activity.locateEnd(end, normalized, anchorText)
                }
                // Prefer the range found in the text; fall back to the stored offsets
                val match = if (probedStart >= 0 && probedEnd >= probedStart) {
                    OffsetMatch(probedStart, probedEnd, true)
                } else if (start >= 0 && end >= start) {
                    OffsetMatch(start, end, false)
                } else {
                    null
                }
                if (match != null) {
                    val matchStart = match.start
                    val matchEnd = match.end
                    val candidate = if (!href.isBlank() && !text.isNullOrEmpty()) {
                        val snippetStart = b4_2.l(matchStart, 0, text.length)
                        // The snippet is at most 100 characters and is cut at the end of the text:
                        // with snippetStart 200 and a text length of 250, it covers 200..250.
                        val snippet = text.substring(snippetStart, minOf(snippetStart + 100, text.length))
                        // The last four arguments are placeholders that the copy below replaces.
                        ReadiumBookmarkPagePosition(href, matchStart, matchEnd, snippet, null, null, -1, -1)
                    } else {
                        null
                    }
                    if (candidate != null) {
                        // The mode records whether the range was found in the text, and the
                        // requested offsets keep the stored values, so the two can be compared.
                        position = candidate.copy(
                            mode = if (match.probed) ProbeMode.PROBE else ProbeMode.ESTIMATE,
                            requestedStart = start,
                            requestedEnd = end
                        )
                    }
                }
                return position
            }
        }
    }
}
