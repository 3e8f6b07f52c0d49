/*
 * Gathers stateless helpers that share no state and need no call order: picking a message resource
 * for a failed download step, building resized copies of flat arrays, stopping an executor within
 * a time limit, reading a bit field, and checking or rewriting URLs. Each array helper returns a
 * new array and leaves its input unchanged.
 */
package app.util7

import app.error.ApiException
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DrmPrepareException
import io.sentry.SentryOptions
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import kotlin.experimental.or
import app.trial.DownloadStep as w_2

@Suppress("UNCHECKED_CAST")
object ReaderUtils {

    /**
     * Step-specific messages win over any error. A DrmPrepareException with errno -1, and any
     * error that is neither DRM nor API, falls through to the no-network message.
     */
    @JvmStatic
    fun getErrorMessageRes(step: w_2, error: Throwable?): Int {
        val stepMessage: Int? = when (step) {
            w_2.CHECK_UPGRADE_REQUIRED -> R.string.need_update_app_prompt
            else -> null
        }
        if (stepMessage != null) return stepMessage
        if (error == null) return R.string.data_exception_prompt
        if (error is DrmPrepareException) {
            val code = error.errno
            if (code == -3) return R.string.trial_not_supported_message
            if (code == 401) return R.string.drm_login_restore_required
            if (code != -1) return R.string.data_exception_prompt
        } else {
            val apiError = error as? ApiException
            if (apiError != null) {
                if (apiError.code == 1100) return R.string.trial_not_supported_message
                return R.string.data_exception_prompt
            }
        }
        return R.string.no_network_connect
    }

    /**
     * Treats the array as flat key/value pairs and returns a copy two cells longer with key and
     * value at index and index+1. Index must lie in 0..size. Example: [a,b,c,d] at 2 gives
     * [a,b,k,v,c,d].
     */
    @JvmStatic
    fun insertEntryAtIndex(array: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
        val result = arrayOfNulls<Any?>(array.size + 2)
        array.copyInto(result, endIndex = index)
        array.copyInto(result, index + 2, index, array.size)
        result[index] = key
        result[index + 1] = value
        return result
    }

    /**
     * Returns a copy two cells shorter without the cells at index and index+1, so index+2 must not
     * exceed the size. Example: [a,b,k,v,c,d] at 2 gives [a,b,c,d].
     */
    @JvmStatic
    fun removeEntryAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
        val result = arrayOfNulls<Any?>(array.size - 2)
        array.copyInto(result, endIndex = index)
        array.copyInto(result, index, index + 2, array.size)
        return result
    }

    @JvmStatic
    fun removeCellAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
        val result = arrayOfNulls<Any?>(array.size - 1)
        array.copyInto(result, endIndex = index)
        array.copyInto(result, index, index + 1, array.size)
        return result
    }

    @JvmStatic
    fun withTestId(modifier: androidx.compose.ui.Modifier, testId: Function0<*>): androidx.compose.ui.Modifier {
        return modifier
    }

    /**
     * Locks on the service so that concurrent callers run one shutdown at a time. Waits up to the
     * options' shutdown timeout, then forces shutdownNow.
     */
    @JvmStatic
    fun shutdownAndAwait(service: ScheduledExecutorService, options: SentryOptions) {
        synchronized(service) {
            if (!service.isShutdown) {
                service.shutdown()
            }
            try {
                if (!service.awaitTermination(options.shutdownTimeoutMillis, TimeUnit.MILLISECONDS)) {
                    service.shutdownNow()
                }
            } catch (e: InterruptedException) {
                service.shutdownNow()
                // Restores the interrupt flag so callers up the stack still see the interruption.
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Returns the five bits starting at bitPosition. Example: 224 shifted right by 5 is 7, and 7
     * and 0x1f is 7.
     */
    @JvmStatic
    fun extractBits(value: Int, bitPosition: Int): Int {
        return (value shr bitPosition) and 0x1f
    }

    /**
     * Parses an http or https URI that has an authority, or returns null.
     */
    @JvmStatic
    fun parseHttpUri(value: String): URI? {
        // A string with bad URI syntax yields null here instead of throwing. A URI with no scheme
        // also fails the scheme check below.
        val uri = runCatching { URI(value) }.getOrNull()
        if (uri != null && (uri.scheme.equals("https", true) || uri.scheme.equals("http", true))) {
            val rawAuthority = uri.rawAuthority
            if (rawAuthority != null && rawAuthority.isNotEmpty()) {
                return uri
            }
        }
        return null
    }

    @JvmStatic
    fun appendNonce(url: String, nonce: String?): String {
        val anchorIndex = url.indexOf('#')
        val mainUrl = if (anchorIndex >= 0) url.substring(0, anchorIndex) else url
        val fragment = if (anchorIndex >= 0) url.substring(anchorIndex) else ""

        val initialUrl: String
        val existingQuery: Collection<String>

        val match = mainUrl.indexOf('?')
        if (match < 0) {
            initialUrl = mainUrl
            existingQuery = emptyList()
        } else {
            initialUrl = mainUrl.substring(0, match)
            val queryString = mainUrl.substring(match + 1)
            existingQuery = queryString.split('&').filter { it.isNotEmpty() && it.substringBefore('=') != "nonce" }
        }

        val queryChecksum = if (nonce != null) {
            // URLEncoder encodes a space as "+", so it is replaced with "%20".
            existingQuery + ("nonce=" + URLEncoder.encode(nonce, Charsets.UTF_8.name()).replace("+", "%20"))
        } else {
            existingQuery
        }

        // Leaves out the "?" entirely when no parameters remain.
        val queryConcat = queryChecksum.takeIf { it.isNotEmpty() }?.joinToString("&")?.let { queryString -> "?${queryString}" } ?: ""

        return "$initialUrl$queryConcat$fragment"
    }
}
