/*
 * Runs lookups against a download session's original account and classifies the account's license.
 * The session's repository must be set before construction. Every lookup goes through the
 * session's cached runner, so both methods throw cancellation when the session gives back no
 * result, as when no runner is cached.
 */
package com.pelnetec.talnenia.tools.download

import java.util.concurrent.CancellationException
import lambda.FunctionAdapter
import entity.store.serializers.LicenseType
import lookup.AccountLookup
import app.image.SessionCoordinator

/**
 * 下载上下文账号访问器：在下载会话的原始账号上执行操作。
 *
 * - [resolveAccountStatus]：查询账号标记，判定试读或完整版。
 * - [runOnOriginalAccount]：在原始账号会话中执行操作并取回结果。
 */
class AccountStatusProvider(val session: DownloadSession3) {

    /**
     * Construction fails with IllegalArgumentException while the session's repository is still
     * null.
     */
    val repository: SessionCoordinator = session.repository
        ?: throw IllegalArgumentException("Required value was null.")

    /**
     * 标记与 [LicenseType.TRIAL] 的标记一致时为试读，否则为完整版。
     */
    fun resolveAccountStatus(b64: String): LicenseType {
        // A null or non-matching flag gives FULL. Only an exact match with TRIAL's trialFlag gives
        // TRIAL.
        val role = runOnOriginalAccount(AccountLookup(b64, 17)) as Long?
        return if (role == LicenseType.TRIAL.trialFlag) LicenseType.TRIAL else LicenseType.FULL
    }

    /** 会话已结束时抛出 [CancellationException]；操作失败时重新抛出其异常。 */
    fun runOnOriginalAccount(block: (Any?) -> Any?): Any? {
        val result = session.fetchWithSession(FunctionAdapter(10, block)) as Result<*>?
            ?: throw CancellationException("下载原始账号能力已结束")
        // A failure inside the block comes back as a failed Result and is rethrown here.
        return result.getOrThrow()
    }

}
