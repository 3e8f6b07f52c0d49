/*
 * Holds an access and refresh token pair with lifetimes in seconds and stamps the creation time
 * when the object is built. The expiry checks compare that stamp plus a lifetime, or 80% of it,
 * against the current epoch seconds. toJson encodes the token with the shared Json instance from
 * ApiHolder.
 */
package app.entity

import app.api.ApiHolder as JsonUtils
import kotlinx.serialization.Serializable

@Serializable
class Token(val accessToken: String = "", val expiredIn: Float = 0f, val refreshToken: String = "", val refreshTokenExpiredIn: Float = 0f, val userId: String = "") {
    /**
     * Whole epoch seconds at construction, because the millisecond clock is integer-divided by
     * 1000.
     */
    private val createTime = System.currentTimeMillis() / 1000

    /**
     * Example: created at 1000 with refreshTokenExpiredIn 3600, this turns true once the current
     * second exceeds 4600.
     */
    fun isRefreshTokenExpired(): Boolean {
        //已过期
        return (createTime.toDouble() + refreshTokenExpiredIn) < System.currentTimeMillis() / 1000
    }

    /**
     * Reports near expiry after 80% of the lifetime; with expiredIn 3600 that is more than 2880
     * seconds after creation.
     */
    fun isAccessTokenNearExpiry(): Boolean {
        //是否临近过期
        return (createTime + expiredIn * 0.8) < System.currentTimeMillis() / 1000
    }

    fun isRefreshTokenNearExpiry(): Boolean {
        return (createTime + refreshTokenExpiredIn * 0.8) < System.currentTimeMillis() / 1000
    }

    fun toJson(): String {
        return JsonUtils.json.encodeToString(Token.serializer(), this)
    }

    /**
     * Floats are compared with compareTo. createTime is included, so two tokens with equal fields
     * built in different seconds are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Token) return false

        if (accessToken != other.accessToken) return false
        if (expiredIn.compareTo(other.expiredIn) != 0) return false
        if (refreshToken != other.refreshToken) return false
        if (refreshTokenExpiredIn.compareTo(other.refreshTokenExpiredIn) != 0) return false
        if (userId != other.userId) return false
        if (createTime != other.createTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + expiredIn.hashCode()
        result = 31 * result + refreshToken.hashCode()
        result = 31 * result + refreshTokenExpiredIn.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + createTime.hashCode()
        return result
    }

    /**
     * Masks both token strings so they do not appear in the text form.
     */
    override fun toString(): String {
        return "Token(userId=$userId, accessToken=***, refreshToken=***, expiredIn=$expiredIn, refreshTokenExpiredIn=$refreshTokenExpiredIn, createTime=$createTime)"
    }
}
