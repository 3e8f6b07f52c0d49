/*
 * Bundles one license request's account, resource and license kind, plus optional extra text and
 * options.
 */
package com.pelnetec.talnenia.drm

import entity.store.serializers.LicenseType

internal class DrmLicenseRequest(
    val account: String,
    val resourceId: String,
    val kind: LicenseType,
    val extra: String?,
    val options: ArtifactRecord?,
)
