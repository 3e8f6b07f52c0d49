/*
 * Value type holding the environment, resource, artifact, release and key coordinates of one
 * artifact.
 */
package drm

data class DrmArtifactIdentity(
    val environment: String,
    val resourceId: String,
    val artifactId: String,
    val releaseId: String,
    val artifactKind: String,
    val keyId: String,
    val keyGeneration: Long,
)
