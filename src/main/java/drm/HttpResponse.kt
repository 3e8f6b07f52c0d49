package drm

import java.io.Closeable

/**
 * One answer of the DRM backend: its [status] (the HTTP status, or a local one such as -2 for a refused
 * document), the [body] as read, and the response [headers]. Closing it wipes the body, which may hold
 * licence bytes.
 */
class HttpResponse(
    val status: Int,
    val body: ByteArray? = null,
    val headers: Map<String, List<String>> = emptyMap(),
) : Closeable {
    override fun close() {
        body?.fill(0)
    }
}
