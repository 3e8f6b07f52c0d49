/*
 * Runs when a session login attempt ends, and ignores it unless it is still the view model's
 * pending login with a current manager and session. On success it hides the SSO entries just used
 * and rebuilds the cards. It then settles the completion handle by outcome, clears the
 * pending-login fields and the loading card, and reports the outcome.
 */
package app.account

import app.entity.AuthStatus
import app.entity.SessionAuthResult
import app.talnenia.functions.LoginEntryCallback
import app.scope.CompletionHandle
import app.diagnostics2.ResultKind

class LoginCompletionAction(
    private val viewModel: LoginEntryViewModel,
    private val decorProvider: SessionState,
    private val result: SessionAuthResult?,
    private val card: SsoCard,
    private val completion: CompletionHandle?,
    private val notifier: (SsoLoginOutcome) -> Unit,
    private val isGoogleLogin: Boolean,
    private val blockRaisers: () -> Boolean
) : () -> Unit {
    override fun invoke() {
        // 仅处理仍是当前进行中的登录
        if (viewModel.pendingLogin !== decorProvider) return
        val manager = decorProvider.manager
        if (decorProvider.managerRef.provider() !== manager || manager.currentSession() !== decorProvider.session) return

        if (result != null && result.isSucceeded) {
            val removedIds = viewModel.removedAccountIds

            val acc = SsoAccountKey(null, null, null, null)
            val userId = result.userId
            val refreshToken = result.refreshToken

            removedIds.addAll(if (userId.isEmpty() || refreshToken.isNullOrEmpty()) {
                setOf(acc)
            } else {
                setOf(acc, SsoAccountKey(null, null, userId, refreshToken))
            })

            viewModel.loginAttempts++
            viewModel.setLoginInProgress(false)
            // Drops every SSO account whose userId matches any hidden key; since the all-null key
            // is always added, entries with a null userId go too.
            viewModel.ssoAccounts = viewModel.ssoAccounts.filter { e -> removedIds.none { it.userId == e.userId } }

            viewModel.rebuildUiState()
        }

        // 根据登录结果结束加载
        if (result != null && result.isSuccessful() && !result.token.isNullOrEmpty()) {
            completion?.finish()
        } else if (result?.status == AuthStatus.Cancelled) {
            completion?.cancelled?.set(true)
        } else if (result?.status == AuthStatus.Skipped) {
            completion?.finish(ResultKind.EMPTY)
        } else {
            completion?.finish(ResultKind.FAILURE, LoginEntryCallback(4, viewModel, result))
        }

        // 重置状态
        viewModel.pendingLogin = null
        viewModel.pendingSsoCard = null
        viewModel.cancelFlag = null
        viewModel.loginJob = null

        viewModel.setUiState(viewModel.getUiState().copy(loadingCardId = null))

        notifier(SsoLoginOutcome(result, decorProvider.attemptId, isGoogleLogin && blockRaisers()))
    }
}
