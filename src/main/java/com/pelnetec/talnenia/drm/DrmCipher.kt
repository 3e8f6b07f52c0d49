package com.pelnetec.talnenia.drm

import app.entity.DownloadTask
import drm.DrmLicenseManager
import entity.store.serializers.LicenseType
import java.io.File

// One instance per callback; mode selects which of the three callbacks is performed.
internal class DrmCipher(
    private val manager: DrmLicenseManager,
    private val mode: Int,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * The mode picks the callback and fixes the argument types; an argument of the wrong type
     * throws ClassCastException.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
    ): Any? =
        when (mode) {
            0 -> {
                val user = first as String
                val resource = second as String
                val requestedKind = third as LicenseType
                manager
                    .accessRecorder
                    .record(user, resource, requestedKind.name.lowercase())
                // Mode 0 returns Unit; the kind is recorded as its lowercased enum name.
                Unit
            }
            1 -> {
                val value = first as DownloadTask
                val user = second as String
                val requestedKind = third as String
                // A null sourceUrl throws IllegalArgumentException before anything is loaded.
                manager
                    .licenseRepository
                    .loadArtifact(
                        File(requireNotNull(value.sourceUrl)),
                        user,
                        value.url,
                        requestedKind,
                        false,
                    )
            }
            else -> {
                // Any mode other than 0 or 1 reads the cache and yields null when no cached
                // artifact, scope or payload exists.
                val value = first as DownloadTask
                val user = second as String
                val requestedKind = third as String
                manager
                    .licenseRepository
                    .loadCachedArtifact(
                        File(requireNotNull(value.sourceUrl)),
                        user,
                        value.url,
                        requestedKind,
                        false,
                    )?.scope
                    ?.artifact
                    ?.payload
            }
        }
}
