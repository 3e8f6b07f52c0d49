/*
 * Holds an access and refresh token pair whose lifetimes are in seconds, stamped with the current
 * epoch second at construction, and checks expiry against the clock.
 */
package com.pelnetec.talnenia.entity

import app.api.ApiHolder
import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.Serializable

@Serializable
data class Token(
    val accessToken: String = "",
    val expiredIn: Float = 0f, // 秒为单位
    val refreshToken: String = "",
    val refreshTokenExpiredIn: Float = 0f, // 秒为单位
    val userId: String = "",
    val createTime: Long = getTimeMillis() / 1000,
){
    /**
     * Both checks treat the token as expired 100 seconds early; e.g. createTime 1000 and lifetime
     * 3600 report expiry once the current second passes 4500.
     */
    fun isRefreshTokenExpired() = // 表示 登录过期
        createTime + refreshTokenExpiredIn - 100 <  getTimeMillis() / 1000

    fun isTokenExpired() = // 表示 token 过期
        createTime + expiredIn - 100 <  getTimeMillis() / 1000

    fun toJsonString() = ApiHolder.json.encodeToString(serializer(), this)
}
