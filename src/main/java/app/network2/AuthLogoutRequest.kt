package app.network2

import kotlinx.serialization.Serializable

/** Body of a logout request. */
@Serializable(with = AuthLogoutRequestSerializer::class)
public data class AuthLogoutRequest(
  public val logoutScope: String = "app_device",
)
