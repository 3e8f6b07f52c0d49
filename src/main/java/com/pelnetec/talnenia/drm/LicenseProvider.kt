package com.pelnetec.talnenia.drm

/** Gives the v1 licences of the signed-in account. */
interface LicenseProvider {
    /** The licence text for the book file [fileId], or null when the account holds none. */
    suspend fun getLicense(fileId: String): String?
}
