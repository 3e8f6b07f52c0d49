/*
 * Decodes unpadded Base64url text strictly. It fails with MALFORMED on a length of 1 mod 4, any
 * character outside the URL-safe alphabet, a decoder error, or input that is not the canonical
 * encoding of its bytes.
 */
package drm

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
internal val urlCodec: Base64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)

@OptIn(ExperimentalEncodingApi::class)
internal fun requireBase64UrlText(value: String): ByteArray {
    // A length of 4n+1 can never come from whole bytes.
    if (value.length % 4 == 1) fail(DrmErrorCode.MALFORMED)
    value.forEach { character ->
        if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".contains(character)) {
            fail(DrmErrorCode.MALFORMED)
        }
    }
    val decoded = try {
        urlCodec.decode(value)
    } catch (e: IllegalArgumentException) {
        fail(DrmErrorCode.MALFORMED)
    }
    // Only the canonical encoding of the decoded bytes is accepted.
    if (urlCodec.encode(decoded) != value) fail(DrmErrorCode.MALFORMED)
    return decoded
}
