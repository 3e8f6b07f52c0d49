/*
 * Holds a migrated token and its result text, both optional.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenMigrateResponse(val tokenInfo: AuthTokenInfoEntity? = null, val migrateResult: String? = "")
