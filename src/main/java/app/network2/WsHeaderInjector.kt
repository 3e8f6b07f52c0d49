/*
 * Adds headers to each request before it is sent and rejects requests that no longer belong to the
 * current session or user. Requests whose AvailabilityStatus.KEY attribute is true are left
 * untouched, and with no SessionManager only the trace id is set. Otherwise the generation and
 * user checks run before the token is fetched. The user check repeats after the fetch because
 * fetching suspends, and the token is bound under SessionGuard before the device, locale and flag
 * headers are set.
 */
package app.network2

import app.dispatchers.AppDispatchers as DispatcherHolder
import kotlinx.coroutines.withContext as switchContext
import app.core3.BookStoreHelper
import app.error.ApiException
import app.holder.ReaderSupport
import app.image.SdkConfig
import app.cysatia.NetworkLogHelper
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.sync3.SessionManager
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.bindSessionToken
import app.vault.matchesGeneration
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class WsHeaderInjector(
    private val client: ReaderSupport,
    private val session: SessionManager?,
) {
    suspend fun intercept(request: RequestBuilder) {
        val sdk = client.owner as SdkConfig
        val attributes = request.attributes
        if (attributes.getOrNull(AvailabilityStatus.KEY) == true) return
        request.headers.set("X-WS-TraceId", BookStoreHelper.stringRepresentation())
        val session = session ?: return
        if (coroutineContext[RequestContextElement.Key] != null) {
            throw ClassCastException()
        }
        val sessionScope = coroutineContext[UserScope]
        sessionScope?.ensureCurrent()
        // Request attributes win over the DownloadRequest coroutine element; with neither, the
        // generation check below is skipped.
        val generation = attributes.getOrNull(SessionKeys.OWNER)
            ?: coroutineContext[DownloadRequest]?.owner
        val lock = SessionGuard.lock
        // The lock is released in finally, including when the CancellationException is thrown.
        lock.lock()
        try {
            if (generation != null && !SessionGuard.matchesGeneration(generation, sdk.userSettings)) {
                throw CancellationException("request session changed")
            }
        } finally {
            lock.unlock()
        }
        val requestUserId = attributes.getOrNull(SessionKeys.USER_ID)
        // Only requests tagged with a user id are checked; a mismatch fails with ApiException code
        // 400.
        if (requestUserId != null && requestUserId != sdk.userSettings.currentUserId()) {
            throw ApiException(400, "购买账号已变化，请重新试算", null)
        }
        val path = request.url.build().encodedPath
        // The TTS path fetches its token on the background dispatcher, resource download paths
        // take apiClient's result or an empty string when that is null, and every other path calls
        // ensureSession.
        val resourceToken = if (path == "/v1/speech/tts/synthesize") {
            switchContext(DispatcherHolder.background) { session.ttsToken() }
        } else if (NetworkLogHelper.isResourceDownloadPath(path)) {
            (sdk.apiClient?.invoke() as String?) ?: ""
        } else {
            session.ensureSession()
        }
        // The session may have switched users while the token was being fetched.
        if (requestUserId != null && requestUserId != (client.owner as SdkConfig).userSettings.currentUserId()) {
            throw ApiException(400, "购买账号已变化，请重新试算", null)
        }
        SessionGuard.runLocked {
            bindSessionToken(sessionScope, client, resourceToken, request, generation)
        }
        val headers = request.headers
        headers.set("X-WS-DeviceInformation", session.deviceId)
        headers.set("X-WS-Locale", session.country)
        // The flag is "1" only when readConfig returns non-null (a proxy runs).
        headers.set(
            "X-WS-Flag",
            if ((client.owner as SdkConfig).httpClient?.readConfig() != null) "1" else "0",
        )
    }
}
