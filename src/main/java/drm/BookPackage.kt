package drm

/**
 * A protected (v2) artifact kept on the device for a file: the [descriptor] it was made from, its [size], its
 * [artifactId], and the file ([fileName]) it is kept in. DrmLicenseDownloader reuses it in place
 * of a fresh download while all of these still match the server's artifact.
 */
data class BookPackage(
    val descriptor: DrmDescriptor,
    val size: Long,
    val artifactId: String,
    val fileName: String,
)
