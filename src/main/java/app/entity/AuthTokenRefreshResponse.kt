/*
 * Carries the refreshed token info; null when the response omits it.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenRefreshResponse(
    /**
     * 刷新后的Token信息
     */
    val tokenInfo: AuthTokenInfoEntity? = null
)
