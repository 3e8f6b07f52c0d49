package app.login

import app.core.ServiceLocator
import download.HandoverStore

/** 以当前客户端标识提交暂存事实。 */
internal fun commitTask(attempt: HandoverStore): suspend () -> Any? = {
    attempt.commit(ServiceLocator.current().clientConfig.clientId as String)
}

/** 重新提交暂存事实。 */
internal fun retryCommitTask(attempt: HandoverStore): suspend () -> Any? = {
    attempt.retryCommit()
}
