package binary

import drm.DrmCrypto

/**
 * Reads back the JSON objects that DrmSupport.canonicalJson writes (the migration state): the
 * first commit's bounded JSON reader [DrmCrypto.parseJsonMap] does the work. Input longer than
 * maxBytes, or anything that is not such JSON, throws.
 */
object BinaryMapDecoder {

    @Suppress("UNCHECKED_CAST")
    fun decode(maxBytes: Int, bytes: ByteArray): Map<String, Any?> =
        DrmCrypto.parseJsonMap(maxBytes, bytes) as Map<String, Any?>
}
