package com.pelnetec.talnenia.tools.download

import auth.AccountCheck
import drm.DrmCrypto
import drm.EpochBlockingRunner
import drm.TrialGate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.image.SessionCoordinator
import app.vault.UserScope
import app.sync3.FileDownloadRepository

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
    var cachedSession = CachedSession()

    // ==================== 会话感知账号门卫 ====================

    /** 已有会话时直接返回其就绪状态；否则在 IO 线程上加载会话，缺少账号、仓库或凭证时返回 false。 */
    suspend fun verifyAccount(): Boolean {
        val seed1 = cachedSession.state
        // A cached runner short-circuits; the session is loaded only when nothing is cached yet.
        if (seed1 is EpochBlockingRunner) return seed1.isReady()
        val account = remoteAccount ?: return false
        val repo = repository ?: return false
        val credential = accessToken ?: return false
        // The loaded session is stored, so later calls take the cached path.
        return withContext(Dispatchers.IO) {
            // A missing account or record yields false.
            repo.userInfoRepo.bindShelf(account)
                ?.let { downloads -> DrmCrypto.loadEpochRecord(downloads, credential, null) }
                ?.also { runner -> cachedSession.state = runner }
                ?.isReady()
                ?: false
        }
    }

    /**
     * Falls back to the account check only when no runner is cached.
     */
    fun isAccountReady(): Boolean = when (val seed = cachedSession.state) {
        is EpochBlockingRunner -> seed.isReady()
        else -> accountProvider.invoke() as Boolean
    }

    /**
     * 会话内操作专用：没有缓存会话时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fetchWithSession(op: (FileDownloadRepository) -> T): T? {
        // Any cached state that is not a runner is treated as absent.
        val session = this.cachedSession.state as? EpochBlockingRunner?
        return session?.awaitValue(op) as T?
    }

}
