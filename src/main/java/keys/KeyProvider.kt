package keys

/**
 * The source of a user's reader-text key: the second slot of the SDK's token store
 * (SdkConfig.tokenStore), which UserDbHelper hands to its [app.core.TextCodec]. Returns null when
 * the device holds no key for [userId].
 */
fun interface KeyProvider {
    fun readerTextKey(userId: String): ByteArray?
}
