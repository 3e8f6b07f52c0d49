package app.account

import app.analytics.SharedRequestHolder
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import session.ReleaseReason as LoginExitReason
import app.entity.LoginHistoryEntity
import app.entity.OAuthProvider
import app.entity.SsoAccountEntity
import app.scope.CompletionHandle

/**
 * Holds the login-entry source lists, the in-flight login handles and the UI state rebuilt from
 * them.
 */
class LoginEntryViewModel(
    val accountCacheState: LoginEntryRepository = LoginEntryRepository()
) : ViewModel() {

    var isGoogleAvailable = false

    var loginAttempts = 0

    /**
     * These four fields describe one in-flight login. They are cleared together when it completes
     * or is cancelled.
     */
    var pendingLogin: SessionState? = null
    var pendingSsoCard: SsoCard? = null
    var loginJob: kotlinx.coroutines.Job? = null
    var cancelFlag: CompletionHandle? = null

    // 依赖
    val ioDispatcher: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
    val diagnostics: android.support.v4.media.session.r = SharedRequestHolder.requestFactory
    private val entryState: androidx.compose.runtime.MutableState<LoginEntryUiState> = androidx.compose.runtime.mutableStateOf(LoginEntryUiState(
        ssoCards = emptyList(),
        historyCards = emptyList(),
        thirdPartyTypes = emptyList(),
        isManaging = false,
        loadingCardId = null,
        isGoogleLoading = false
    ))
    val uiStateFlow: androidx.compose.runtime.MutableState<LoginEntryUiState> get() = entryState

    val errorState: androidx.compose.runtime.MutableState<Exception?> = androidx.compose.runtime.mutableStateOf(null)

    val googleLoadingState: androidx.compose.runtime.MutableState<Boolean> = androidx.compose.runtime.mutableStateOf(false)
    val loginInProgress: androidx.compose.runtime.MutableState<Boolean> = androidx.compose.runtime.mutableStateOf(false)

    // What LoginEntryActivity reads and drives.

    /** The UI state as a flow for the screen; every setUiState publishes here too. */
    private val screenState = kotlinx.coroutines.flow.MutableStateFlow(entryState.value)
    val uiState: kotlinx.coroutines.flow.StateFlow<LoginEntryUiState> get() = screenState

    /** Whether Google login may be offered (direct connection and Play services present). */
    var googleLoginAvailable: Boolean
        get() = isGoogleAvailable
        set(value) { isGoogleAvailable = value }

    /** SSO accounts offered by peer apps; the screen drops a package's entries when it reports a change. */
    val peerAccounts: MutableList<app.entity.NativeSsoEntry> = ArrayList()

    /** Bumped by every refresh; a load started for an older generation leaves the state alone. */
    var requestGeneration = 0

    /** The last Google login started (a finished job before the first one). */
    val googleLoginJob = kotlinx.coroutines.flow.MutableStateFlow<kotlinx.coroutines.Job>(kotlinx.coroutines.Job().apply { complete() })

    fun currentState(): LoginEntryUiState = getUiState()

    fun updateState(state: LoginEntryUiState) = setUiState(state)

    /** Rebuilds the cards from the current sources and publishes them. */
    fun publishState() = rebuildUiState()

    fun setLoading(loading: Boolean) {
        setUiState(getUiState().copy(isGoogleLoading = loading))
    }

    fun clearError() = setError(null)

    /** The account side of the Google login (the backend token exchange and its activation). */
    val repository: AccountRepository get() = app.core.ServiceLocator.current().accountRepository

    /** The Google account picker is up: an earlier failure is cleared and the login counts as running. */
    fun onGoogleLoginStarted() {
        clearError()
        setLoginInProgress(true)
    }

    /**
     * A Google account was picked: its ID token is traded for the account's tokens and the login is
     * handed to a [app.login.SessionLoginController] on [activity] (device check, then the session), which
     * closes the activity with RESULT_OK once logged in. A failure ends the Google loading state and is
     * shown as the error.
     */
    fun completeGoogleLogin(activity: android.app.Activity, credential: app.auth.google.GoogleIdCredential) {
        googleLoginJob.value.cancel(null)
        googleLoginJob.value = viewModelScope.launch(app.dispatchers.AppDispatchers.main) {
            try {
                val preparationId = synchronized(app.login.LoginHelpers.lock) { ++app.login.LoginHelpers.timestamp }
                repository.prepare(preparationId)
                val token = repository.beginGoogleLogin(credential)
                    ?: throw IllegalStateException("the auth server issued no token")
                val controller = app.login.SessionLoginController(activity) {
                    activity.setResult(android.app.Activity.RESULT_OK)
                    activity.finish()
                }
                controller.submitToken(token.accessToken, preparationId, null)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                setError(e)
            } finally {
                setLoginInProgress(false)
                setLoading(false)
            }
        }
    }

    /** Stops a running Google login and ends its loading state. */
    fun cancelGoogleLogin() {
        googleLoginJob.value.cancel(null)
        setLoading(false)
    }

    /**
     * Offers the third-party types the entry availability allows and the saved login accounts, and
     * rebuilds the cards. A load for an older [generation] than [requestGeneration] leaves the state
     * alone; only the newest load reports its failure and ends the loading state.
     */
    suspend fun loadEntries(generation: Int, availability: auth.EntryAvailability) {
        try {
            val types = kotlinx.coroutines.withContext(ioDispatcher) {
                if (availability.googleAvailable) listOf(OAuthProvider.Google) else emptyList()
            }
            val saved = kotlinx.coroutines.withContext(ioDispatcher) { accountCacheState.loadSavedAccounts() }
            if (generation != requestGeneration) return
            thirdPartyTypes = types
            historyAccounts = saved
            rebuildUiState()
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            if (generation == requestGeneration) setError(e)
        } finally {
            if (generation == requestGeneration) setLoading(false)
        }
    }

    /** Switches the history cards' manage (remove) mode; only while idle and with history cards. */
    fun toggleManaging() {
        if (!getUiState().isLoading && getUiState().historyCards.isNotEmpty()) {
            setUiState(getUiState().copy(isManaging = !getUiState().isManaging))
        }
    }

    /**
     * Forgets a saved login account. Ignored while busy; the card's id is the loading card while the
     * removal runs, then the cards are rebuilt without it (manage mode ends with the last history card).
     */
    fun removeHistory(card: HistoryCard) {
        if (getUiState().isLoading) return
        val userId = card.entity.userId
        setUiState(getUiState().copy(loadingCardId = userId))
        viewModelScope.launch(app.dispatchers.AppDispatchers.main) {
            try {
                kotlinx.coroutines.withContext(ioDispatcher) { accountCacheState.removeSavedAccount(userId) }
                historyAccounts = historyAccounts.filter { it.userId != userId }
                rebuildUiState()
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (e: Exception) {
                setError(e)
            } finally {
                setUiState(getUiState().copy(loadingCardId = null))
            }
        }
    }

    /** Gives up the pending login for [reason]. */
    fun release(reason: LoginExitReason) = cancelLogin(reason)

    /** The Google sign-in of this screen. */
    val googleSignIn = app.auth.google.GoogleSignInController()

    val eventFlowHolder: android.support.v4.media.session.r = android.support.v4.media.session.r(15)
    @Suppress("UNCHECKED_CAST")
    val eventFlow: kotlinx.coroutines.flow.StateFlow<Any?> = eventFlowHolder.c as kotlinx.coroutines.flow.StateFlow<Any?>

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
        @Suppress("UNCHECKED_CAST")
        (eventFlowHolder.b as kotlinx.coroutines.flow.MutableStateFlow<Any?>).value = null
        googleSignIn.cancel()
        setUiState(getUiState().copy(isGoogleLoading = false))
    }

    fun getUiState(): LoginEntryUiState {
        return entryState.value
    }

    fun rebuildUiState() {
        val ssoList = ssoAccounts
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
        if (ssoList.isNotEmpty()) throw NullPointerException()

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
        entryState.value = state
        screenState.value = state
    }

    fun setError(e: Exception?) {
        errorState.value = e
        setUiState(getUiState().copy(error = e))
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
            login.sessionManager.notifySessionChanged()
        } finally {
            // Runs even if cancel throws, so the job and the loading card id are always cleared.
            loginJob?.cancel(null)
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
