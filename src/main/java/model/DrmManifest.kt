package model

import drm.DrmArtifact
import drm.DrmProfilePin

/**
 * A resource's artifact manifest as the DRM backend lists it (ManifestParser): the resource, its one or two
 * artifacts (one a kind), and the profile pin that may keep the v1 path, when the backend sends one.
 */
class DrmManifest(
    val resourceId: String,
    val artifacts: List<DrmArtifact>,
    val profilePin: DrmProfilePin?,
)
