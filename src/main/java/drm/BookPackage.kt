package drm

/**
 * A protected (v2) artifact kept on the device for a file: the [descriptor] it was made from, its [size], its
 * [artifactId], and the [fileName] it is kept under in the file's folder. DrmLicenseDownloader reuses it in place
 * of a fresh download while all of these still match the server's artifact.
 */
data class BookPackage(
    val descriptor: DrmDescriptor,
    val size: Long,
    val artifactId: String,
    val fileName: String,
)
