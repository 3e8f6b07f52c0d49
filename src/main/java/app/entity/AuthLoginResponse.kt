/*
 * Holds a login response (token info, user id and an upgrade-notice flag) as a serializable value
 * whose equality, hash and text form compare and show all three fields.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
class AuthLoginResponse(val tokenInfo: AuthTokenInfoEntity? = null, val userId: String? = "", val needUpgradeNotice: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AuthLoginResponse) {
            return false
        }
        if (tokenInfo != other.tokenInfo) {
            return false
        }
        if (userId != other.userId) {
            return false
        }
        return needUpgradeNotice == other.needUpgradeNotice
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, and a null field adds 0, so two
        // responses that equals accepts always hash alike.
        var result: Int = tokenInfo?.hashCode() ?: 0
        result = result * 31 + (userId?.hashCode() ?: 0)
        result = result * 31 + needUpgradeNotice.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("AuthLoginResponse(tokenInfo=").append(tokenInfo).append(", userId=").append(userId).append(", needUpgradeNotice=")
        return sb.append(needUpgradeNotice).append(")").toString()
    }

    companion object {
    }
}
