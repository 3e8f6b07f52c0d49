/*
 * Holds a pending activation store together with its optional auth attempt and deferred action, as
 * AttemptRegistry keeps them.
 */
package app.login

import analytics.AuthAttempt
import app.reader.DeferredAction
import download.HandoverStore

internal class CommitAttempt(
    /** 待激活凭证暂存事实。 */
    val attempt: HandoverStore,
    /** 登录尝试观测。 */
    val authAttempt: AuthAttempt?,
    /** 延迟执行的动作。 */
    val deferredAction: DeferredAction?,
)
