/*
 * Packs four different suspend jobs into one object that can run as a suspend function with a
 * CoroutineScope. Each public constructor fixes kind and stores its inputs in receiver, index and
 * argument. invoke casts those inputs back and chooses the job by kind. The jobs build a
 * TtsPageContinuation for a reading-order item, run a block under the session mutex, run a boolean
 * check and report it on the main thread, or send a request through the client and return a result
 * built from the status code.
 */
package com.pelnetec.talnenia.ui.reader.readium

import callback.ResultCallback
import com.google.android.gms.internal.measurement.b4_2
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.util9.SessionController
import timber.log.Timber
import app.speech.text.TtsPageContinuation

/**
 * The constructor is private, so each kind is always paired with the receiver and argument types
 * that invoke casts to; index is only read by kinds 0 and 2, and the other constructors pass 0.
 */
class ReadiumSuspendTask private constructor(
    private val kind: Int,
    private val receiver: Any?,
    private val index: Int,
    private val argument: Any?,
) : suspend (CoroutineScope) -> Any? {

    constructor(
        activity: ReadiumReaderActivity,
        index: Int,
        mapper: LegacyTextOffsetMapper,
    ) : this(0, activity, index, mapper)

    constructor(
        session: SessionController,
        block: suspend () -> Unit,
    ) : this(1, session, 0, block)

    constructor(
        block: suspend () -> Boolean,
        index: Int,
        callback: ResultCallback,
    ) : this(2, block, index, callback)

    constructor(
        request: y00.n_2,
        client: w5.c_2,
    ) : this(3, request, 0, client)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            // The else branch takes kind 3 and also any other value.
            0 -> loadChapterContinuation(receiver as ReadiumReaderActivity, argument as LegacyTextOffsetMapper)
            1 -> runLocked(receiver as SessionController, argument as suspend () -> Unit)
            2 -> runChecked(receiver as suspend () -> Boolean, argument as ResultCallback)
            else -> performRequest(receiver as y00.n_2, argument as w5.c_2)
        }
    }

    // Prepares the text of the reading-order item at [index] so reading can continue there.
    private suspend fun loadChapterContinuation(
        activity: ReadiumReaderActivity,
        mapper: LegacyTextOffsetMapper,
    ): TtsPageContinuation? {
        // A missing publication or chapter list gives null, so there is no continuation.
        val chapters = activity.publication?.a?.d ?: return null
        // An out-of-range index, for example one equal to the list size, returns null instead of
        // throwing.
        val link = chapters.getOrNull(index) ?: return null
        val href = link.a.a.toString()
        val next = activity.prepareText(mapper, href, false)
        val nextPageText = next.page ?: return null
        // If the activity has no title for href, the link's c is used, or an empty string when
        // that is null.
        val chapterTitle = activity.titleFor(href).ifEmpty { link.c.orEmpty() }
        val prevSpanRefs = mapper.spanRefs(href)
        val firstSentenceRanges =
            ReadiumReaderActivity.sentenceRanges(activity, mapper, href)
        return TtsPageContinuation(
            index,
            nextPageText,
            next.text,
            chapterTitle,
            prevSpanRefs,
            firstSentenceRanges,
            next.offsets,
        )
    }

    // Runs the block while holding the session's mutex.
    private suspend fun runLocked(
        session: SessionController,
        block: suspend () -> Unit,
    ) {
        session.mutex.withLock {
            block()
        }
    }

    // Runs the check and always reports its outcome on the main thread; a failed check counts as false.
    private suspend fun runChecked(block: suspend () -> Boolean, callback: ResultCallback) {
        // Result stays null only when block throws a Throwable that is not an Exception; the
        // finally block then reports null before that throwable propagates.
        var result: Boolean? = null
        try {
            result = block()
        } catch (e: Exception) {
            result = false
            withContext(Dispatchers.Main) { }
        } finally {
            // Because this runs in finally, the callback fires after both a normal result and a
            // caught failure, and index tells the caller which check finished.
            withContext(Dispatchers.Main) {
                callback.onResult(index, result)
            }
        }
    }

    // Opens the connection for the request and maps the outcome to a success or an error result.
    private suspend fun performRequest(request: y00.n_2, client: w5.c_2): Any? {
        Timber.e("HTTP ${request.b.name} ${request.a}")
        return try {
            var connection = client.c(request)
            val code = connection.responseCode
            // Codes below 400 are treated as non-errors: the body is read with client.b before
            // deciding between success and redirect.
            if (code < 400) {
                val endResult = client.b(connection)
                val contentType =
                    connection.contentType
                        ?.let { b4_2.x(it) }
                val response = y00.t_2(request, request.a, code, endResult, contentType)
                // Inside this branch the test holds only for codes below 300, so 200 becomes a
                // success, while 301 or 302 goes to client.a.
                if (300 > code || code >= 400) {
                    q00.p_2(
                        y00.u_2(
                            response,
                            rr.n_2(connection),
                        ),
                    )
                } else {
                    // Redirects are followed by the client.
                    client.a(request, response)
                }
            } else {
                // A HEAD request has no error body, so it is repeated as GET.
                if (request.b == y00.m.HEAD) {
                    // The reported status stays the original code; only the error body and content
                    // type come from the repeated connection.
                    val builder = request.a()
                    builder.b = y00.m.GET
                    connection = client.c(builder.b())
                }
                // A null errorStream gives a null body, and use closes the stream after reading.
                val body = connection.errorStream?.use { it.readBytes() }
                val contentType =
                    connection.contentType
                        ?.let { b4_2.x(it) }
                q00.o_2(y00.g_2(code, contentType, body))
            }
        } catch (e: IOException) {
            // Unreachable hosts, timeouts and failed SSL handshakes get fixed messages, and any
            // other IOException is wrapped as it is; exceptions that are not IOExceptions are not
            // caught here.
            val error =
                when (e) {
                    is UnknownHostException,
                    is NoRouteToHostException, is ConnectException -> y00.h_2("Server could not be reached.", q00.n_2(e))
                    is SocketTimeoutException -> y00.h_2("Request timed out.", q00.n_2(e))
                    is SSLHandshakeException -> y00.h_2("SSL handshake failed.", q00.n_2(e))
                    else -> y00.h_2(e)
                }
            q00.o_2(error)
        }
    }
}
