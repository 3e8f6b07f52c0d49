/*
 * Describes the install environment and gives a sanitized installer name.
 */
package app.integrity

data class RuntimeRestrictionEnvironment(
  val signer: InstallerOrigin,
  val installer: String?,
  val installSource: InstallPathKind,
  val splitCount: Int,
  val packageMatches: Boolean,
) {
  fun sanitizedInstaller(): String {
    // Keeps "unknown", "unavailable" or a dotted package name of at most 255 chars such as
    // com.example.store; anything else, or null, becomes "unavailable".
    val installer = installer?.takeIf {
      it == "unknown" || it == "unavailable" || (it.length <= 255 && packageNamePattern.matches(it))
    }
    return installer ?: "unavailable"
  }

  companion object {
    private val packageNamePattern = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
  }
}
