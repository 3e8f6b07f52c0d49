package com.pelnetec.talnenia.drm

import kotlinx.coroutines.CancellationException
import license.LicenseVerifier
import loader.LicenseLoader

/** The account's v1 licences: the stored one when it opens, else one fetched from the server. */
class LicenseManager(
    private val store: LicenseVerifier,
    private val loader: LicenseLoader,
) : LicenseProvider {

    /** Null when no licence is stored and the server grants none (or cannot be reached). */
    override suspend fun getLicense(fileId: String): String? {
        val stored = try {
            store.read(store.refFor(fileId), fileId, false)
        } catch (e: Exception) {
            // A stored licence that no longer opens (keystore key gone, altered file) is fetched again.
            null
        }
        if (stored != null) return stored
        return try {
            loader.load(fileId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
