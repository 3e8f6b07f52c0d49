/*
 * Stores five request values. On invoke it passes them in declaration order to service.config and
 * returns the result.
 */
package drm

class KeyUnwrapLambda(
    private val service: HttpResponseHandler,
    private val fileId: String,
    private val objectPath: String,
    private val wrappedCek: ByteArray,
    private val encryptionKey: String,
    private val keyVersion: Int,
) { suspend fun invoke(): Any? = service.config.invoke(fileId, objectPath, wrappedCek, encryptionKey, keyVersion) }
