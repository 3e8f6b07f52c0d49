/*
 * Holds a challenge id, challenge text and expiry, all defaulted.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCredentialChallengeResponse(val challengeId: String? = "", val challenge: String? = "", val expiresIn: Long = 0L)
