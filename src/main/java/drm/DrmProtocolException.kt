package drm

/**
 * A DRM document (licence, manifest, envelope, encryption.xml, canonical JSON) was refused for
 * [category]; [retryable] tells the fetchers whether asking again may help.
 */
class DrmProtocolException(val category: DrmErrorCode, val retryable: Boolean) :
    RuntimeException(category.code)

/** Refuses the document being read with [category]; not retryable. */
internal fun fail(category: DrmErrorCode): Nothing = DrmCrypto.fail(category)
