package drmcore

import drm.DrmCrypto

/**
 * Helpers shared by the DRM code.
 */
object DrmSupport {

    /**
     * The JSON of [value] as UTF-8 bytes, in DrmCrypto's canonical form (no whitespace, map keys
     * in the map's order); takes maps with string keys, lists, strings, Int, Long, booleans and null.
     */
    fun canonicalJson(value: Any?): ByteArray = DrmCrypto.toCanonicalBytes(value)
}
