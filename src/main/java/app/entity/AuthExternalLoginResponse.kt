/*
 * Holds optional token info, user info and a new-user flag, each null by default, serialized by a
 * named serializer.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable(with = AuthExternalLoginResponseSerializer::class)
data class AuthExternalLoginResponse(
    val tokenInfo: AuthTokenInfoEntity? = null,
    val userInfo: AuthExternalUserInfo? = null,
    val isNewUser: Boolean? = null
) {
    companion object {}
}
