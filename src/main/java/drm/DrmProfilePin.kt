package drm

/** A manifest's profile pin: the DRM [profile] the resource stays on until [notAfter] (seconds), and the decision it rests on. */
class DrmProfilePin(
    val profile: String,
    val notAfter: Long,
    val decisionRef: String,
)
