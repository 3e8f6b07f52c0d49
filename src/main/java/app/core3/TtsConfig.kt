package app.core3

import android.net.Uri

/**
 * A one-shot HTTPS POST channel: the target set by setUri, the request headers by setStore; after
 * postBytes the response body is read with getBody and the server's correlation id with getKey2.
 */
interface TtsConfig {
    fun setUri(uri: Uri?)

    fun setStore(headers: HashMap<*, *>?)

    /** Sends the bytes and returns the HTTP status. */
    fun postBytes(bs: ByteArray): Int

    fun getBody(): ByteArray?

    fun getKey2(): String?
}
