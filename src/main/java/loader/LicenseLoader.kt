package loader

import app.image.SdkConfig
import com.pelnetec.talnenia.drm.EncryptionKeyFetcher
import com.pelnetec.talnenia.drm.NativeLicenseResponseParser
import kotlinx.coroutines.withContext
import license.LicenseVerifier

/** Gets a file's licence from the server and keeps it in the account's licence store. */
class LicenseLoader(
    private val fetcher: EncryptionKeyFetcher,
    private val store: LicenseVerifier,
    private val parser: NativeLicenseResponseParser,
    private val sdk: SdkConfig,
) {
    /** Asks the server for [fileId]'s licence, stores it and returns it; throws when none is granted. */
    suspend fun load(fileId: String): String = withContext(sdk.ioDispatcher) {
        val license = parser.parse(fetcher.fetchEncryptionKey(fileId), fileId)
        store.write(store.refFor(fileId), fileId, license)
        license
    }
}
