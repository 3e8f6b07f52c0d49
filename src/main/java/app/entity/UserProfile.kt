package app.entity

import kotlinx.serialization.Serializable

/**
 * The signed-in user's profile as the auth center returns it (AuthProfileInfoResponse.userInfo),
 * also kept as JSON under "user_info".
 */
@Serializable
data class UserProfile(
    val userId: String? = null,
    val name: String? = null,
    val nickname: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val avatar: String? = null,
    val avatarPath: String? = null,
    val avatarUrl: String? = null,
    var token: String? = null,
) {
    /** The nickname as the profile screens show it. */
    val nickName: String?
        get() = nickname
}
