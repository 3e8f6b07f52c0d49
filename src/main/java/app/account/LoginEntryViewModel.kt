package app.account

import app.analytics.RequestSource
import app.analytics.SharedRequestHolder
import androidx.lifecycle.ViewModel
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import app.entity.LoginExitReason
import app.entity.LoginHistoryEntity
import app.entity.OAuthProvider
import app.entity.SsoAccountEntity
import app.scope.CompletionHandle

/**
 * Holds the login-entry source lists, the in-flight login handles and the UI state rebuilt from
 * them.
 */
class LoginEntryViewModel(
    val accountCacheState: LoginEntryRepository
) : ViewModel() {

    var isGoogleAvailable = false

    var loginAttempts = 0

    /**
     * These four fields describe one in-flight login. They are cleared together when it completes
     * or is cancelled.
     */
    var pendingLogin: SessionState? = null
    var pendingSsoCard: SsoCard? = null
    var loginJob: tw.x1_2? = null
    var cancelFlag: CompletionHandle? = null

    // 依赖
    val ioDispatcher: tw.x_2 = ax.e_2.c
    val diagnostics: android.support.v4.media.session.r = SharedRequestHolder.requestFactory
    private val uiState: androidx.compose.runtime.MutableState<LoginEntryUiState> = g1.i_2.y(LoginEntryUiState(
        ssoCards = emptyList(),
        historyCards = emptyList(),
        thirdPartyTypes = emptyList(),
        isManaging = false,
        loadingCardId = null,
        isGoogleLoading = false
    ))
    val uiStateFlow: androidx.compose.runtime.MutableState<LoginEntryUiState> get() = uiState

    val errorState: androidx.compose.runtime.MutableState<Exception?> = g1.i_2.y(null)

    val googleLoadingState: androidx.compose.runtime.MutableState<Boolean> = g1.i_2.y(false)
    val loginInProgress: androidx.compose.runtime.MutableState<Boolean> = g1.i_2.y(false)

    val downloader: DownloadCallbacks = DownloadCallbacks(ioDispatcher, diagnostics, RequestSource.LOGIN_ENTRY)

    val eventFlowHolder: android.support.v4.media.session.r = android.support.v4.media.session.r(15)
    val eventFlow: ww.y0_2 = eventFlowHolder.c as ww.y0_2

    // 数据来源
    var ssoAccounts: List<SsoAccountEntity> = emptyList()
    var historyAccounts: List<LoginHistoryEntity> = emptyList()
    var thirdPartyTypes: List<OAuthProvider> = emptyList()

    val pendingKeys: HashSet<Any> = HashSet()

    // 暂时隐藏的 SSO 条目
    val removedAccountIds: HashSet<SsoAccountKey> = HashSet()

    /**
     * 取消进行中的事件与下载，并清除 Google 加载状态
     */
    fun reset() {
        (eventFlowHolder.b as ww.p1_2).i(null)
        downloader.cancel()
        setUiState(getUiState().copy(isGoogleLoading = false))
    }

    fun getUiState(): LoginEntryUiState {
        return uiState.value
    }

    fun rebuildUiState() {
        val ss = ssoAccounts
        val hist = historyAccounts
        val thirdParty = thirdPartyTypes
        val googleAvailable = isGoogleAvailable

        // 无历史卡片可删时自动退出管理模式
        val isManaging = getUiState().isManaging && historyAccounts.isNotEmpty()

        // Loading flags are carried over from the current state, so a rebuild does not end a
        // running login.
        val loginAttemptId = getUiState().loadingCardId
        val isGoogleLoading = getUiState().isGoogleLoading

        val ssoIds = HashSet<String?>()
        val visibleSso = ArrayList<SsoAccountEntity>()
        // 非空的 SSO 列表在此无法处理
        if (ss.isNotEmpty()) throw NullPointerException()

        // 隐藏与 SSO 卡片 userId 重复的历史账号
        val visibleHistory = hist.filter { it.userId !in ssoIds }

        // 计算 lastLogin 位置
        val lastLoginUserId = visibleHistory.firstOrNull { it.isLastLogin == 1 }?.userId

        // SSO cards are marked last login only when no visible history entry is. Third-party types
        // keep only Google, and only when it is available.
        setUiState(
            LoginEntryUiState(
                ssoCards = visibleSso.map { e ->
                    SsoCard(entity = e, isLastLogin = lastLoginUserId == null)
                },
                historyCards = visibleHistory.map { e ->
                    HistoryCard(entity = e, isLastLogin = e.userId == lastLoginUserId)
                },
                thirdPartyTypes = thirdParty.filter { it == OAuthProvider.Google && googleAvailable },
                isManaging = isManaging,
                loadingCardId = loginAttemptId,
                isGoogleLoading = isGoogleLoading
            )
        )
    }

    fun setUiState(state: LoginEntryUiState) {
        uiState.value = state
    }

    fun setError(e: Exception?) {
        errorState.value = e
    }

    fun setLoginInProgress(inProgress: Boolean) {
        loginInProgress.value = inProgress
    }

    fun cancelLogin(reason: LoginExitReason) {
        // Does nothing when no login is pending. Pending fields are cleared before cancel runs, so
        // a later completion sees no match and returns early.
        val login = pendingLogin ?: return
        pendingLogin = null
        pendingSsoCard = null
        cancelFlag?.cancelled?.set(true)
        cancelFlag = null
        try {
            login.manager.operations.value.cancel(
                login.policy,
                reason,
            )
        } finally {
            // Runs even if cancel throws, so the job and the loading card id are always cleared.
            loginJob?.i(null)
            loginJob = null
            setUiState(getUiState().copy(loadingCardId = null))
        }
    }

    /**
     * Cancels any pending login with PageLeft before reset stops events, downloads and Google
     * loading.
     */
    override fun onCleared() {
        cancelLogin(LoginExitReason.PageLeft)
        reset()
        super.onCleared()
    }
}
