package app.entity

import kotlinx.serialization.Serializable

/**
 * AuthTokenInfoEntity - Authentication token information entity
 * 
 * @property accessToken Access token
 * @property expiresIn Access token expiration
 * @property refreshToken Refresh token
 * @property refreshExpiresIn Refresh token expiration
 * @property idToken ID token
 * @property tokenType Token type
 */
@Serializable
data class AuthTokenInfoEntity(
	val accessToken: String? = "",
	val expiresIn: Long = 0L,
	val refreshToken: String? = "",
	val refreshExpiresIn: Long = 0L,
	val idToken: String? = "",
	val tokenType: String? = "",
)
