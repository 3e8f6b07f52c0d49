package app.sso

import app.entity.AuthError

/** 来源鉴权结果。 */
internal data class Decision(
    val allowed: Boolean,
    val trust: String = "rejected",
    val error: AuthError? = null,
)
