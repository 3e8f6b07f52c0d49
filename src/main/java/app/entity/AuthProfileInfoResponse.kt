package app.entity

import com.pelnetec.talnenia.entity.UserInfoEntity
import kotlinx.serialization.Serializable

/**
 * 用户详细信息响应
 * @property userInfo 用户详细信息对象
 */
@Serializable
data class AuthProfileInfoResponse(
    val userInfo: UserInfoEntity? = null
)
