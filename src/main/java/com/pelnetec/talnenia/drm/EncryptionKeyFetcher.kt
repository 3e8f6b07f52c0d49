/*
 * Requests the encryption key for one file from the API host and turns the response into an
 * EncryptedBlock. fetchEncryptionKey builds the request, and readResponse reads a capped body and
 * records the status, a trace header and the session owner.
 */
package com.pelnetec.talnenia.drm

import android.support.v4.media.session.r
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.cancel
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray
import app.network2.SessionKeys.OWNER as SESSION_OWNER
import app.image.SdkConfig

class EncryptionKeyFetcher(
    val client: SdkConfig,
    val settings: r,
) {
    private suspend fun readResponse(response: HttpResponse): EncryptedBlock {
        val contentLength = response.headers[HttpHeaders.ContentLength]?.toLongOrNull()
        val reader = response.bodyAsChannel()

        val bytes = try {
            if (contentLength != null && contentLength > 65536L) {
                // An oversized body is not read; a buffer one byte past the limit marks it as too large.
                ByteArray(65537)
            } else {
                // Reading at most one byte past 65536 lets a body with a missing or understated
                // Content-Length show its excess by size. For example, a 100000-byte body yields
                // 65537 bytes.
                reader.readRemaining(65537L).readByteArray()
            }
        } finally {
            // Cancelling in finally drops any unread rest of the body, whether the read succeeds
            // or fails.
            reader.cancel()
        }

        return EncryptedBlock(
            response.status.value,
            response.call.request.headers["X-WS-TraceId"],
            bytes,
            response.call.request.attributes[SESSION_OWNER],
        )
    }

    suspend fun fetchEncryptionKey(fileId: String): EncryptedBlock {
        client.requireLoginOrThrow()
        return (settings.c as HttpClient).preparePost {
            url(client.getTalneNiaApiHost() + "/v1/store/encryptionKey/${fileId}")
            // These two headers ask HTTP caches not to keep the key response.
            header(HttpHeaders.CacheControl, "no-store")
            header(HttpHeaders.Pragma, "no-cache")
        }.execute(::readResponse)
    }
}
