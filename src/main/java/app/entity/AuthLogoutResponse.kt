package app.entity

import kotlinx.serialization.Serializable

/** Answer to a logout request; a missing "result" reads as false. */
@Serializable
data class AuthLogoutResponse(val result: Boolean = false) {
    /** For [AuthLogoutResponseSerializer]: bit 0x1 of [seen1] tells that result was present. */
    constructor(seen1: Int, result: Boolean) : this(seen1 and 0x1 != 0 && result)
}
