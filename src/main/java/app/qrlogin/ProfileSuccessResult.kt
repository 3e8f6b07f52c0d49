/*
 * Carries an account profile as a successful PermissionResult, printed as Success(profile=...).
 */
package app.qrlogin

internal data class ProfileSuccessResult(
    val profile: QrAccountProfile,
) : PermissionResult {
    override fun toString(): String = "Success(profile=$profile)"
}
