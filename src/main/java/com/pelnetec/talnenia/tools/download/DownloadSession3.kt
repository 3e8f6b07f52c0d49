package com.pelnetec.talnenia.tools.download

import auth.AccountCheck
import com.bumptech.glide.k0
import drm.EpochBlockingRunner
import drm.TrialGate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.StateMachineLambda
import app.integrity.ReplayStateHolder
import app.image.SessionCoordinator
import app.vault.UserScope

/**
 * 下载会话：持有原始账号及其会话状态，供下载使用。
 */
class DownloadSession3(
    account: String,
    val accountProvider: AccountCheck,
) {
    val accountId: String = account

    var remoteAccount: UserScope? = null
    var accessToken: TrialGate? = null

    /** 账号信息仓库，由外部赋值 */
    var repository: SessionCoordinator? = null

    /** 当前活动的下载任务。 */
    var activeJob: DownloadJob? = null

    /** 账号会话缓存。 */
    var cachedSession = ReplayStateHolder()

    // ==================== 会话感知账号门卫 ====================

    /** 已有会话时直接返回其就绪状态；否则在 IO 线程上加载会话，缺少账号、仓库或凭证时返回 false。 */
    suspend fun verifyAccount(): Boolean {
        val seed1 = cachedSession.state
        // A cached runner short-circuits; step0 runs only when nothing is cached yet.
        if (seed1 is EpochBlockingRunner) return seed1.isReady()
        val account = remoteAccount ?: return false
        val repo = repository ?: return false
        val credential = accessToken ?: return false
        // step0 stores the loaded session, so later calls take the cached path.
        return withContext(Dispatchers.IO) {
            DownloadCoroutine2(0, repo, account, credential, this@DownloadSession3).run()
        } as Boolean
    }

    /**
     * Falls back to the account check only when no runner is cached.
     */
    fun isAccountReady(): Boolean = when (val seed = cachedSession.state) {
        is EpochBlockingRunner -> seed.isReady()
        else -> accountProvider.invoke() as Boolean
    }

    /**
     * 同账号下的普通下载操作使用
     */
    suspend fun runWithAccount(op: (Any?) -> Any?): Any? {
        // Without a remote account the operation is cancelled instead of run.
        val slot = remoteAccount ?: throw CancellationException("下载缺少原始账号操作")
        return k0(slot, StateMachineLambda(this, op, null))
    }

    /**
     * 会话内操作专用：没有缓存会话时返回 null
     */
    fun fetchWithSession(op: (Any?) -> Any?): Any? {
        // Any cached state that is not a runner is treated as absent.
        val session = this.cachedSession.state as? EpochBlockingRunner?
        return session?.awaitValue(op)
    }

}
