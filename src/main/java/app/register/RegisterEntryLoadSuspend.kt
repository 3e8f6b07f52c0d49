/*
 * Loads the provider list on ioDispatcher and publishes it to the view model unless a newer load
 * has started meanwhile. generation acts as a token: the run applies its result, its error and the
 * loading reset only while it still equals the view model's loadToken.
 */
package app.register

import analytics.InsertParams
import kotlinx.coroutines.withContext
import app.entity.OAuthProvider
import kotlin.coroutines.cancellation.CancellationException

/**
 * Kind 0 loads register-entry config into the view model. (Kind 1, a probe result posted to a shelf,
 * is in RegisterEntryLoadSuspendPending.kt.)
 */
class RegisterEntryLoadSuspend private constructor(
    val kind: Int,
    val target: Any,
    val generation: Int,
    val forceRefresh: Boolean,
    val fromRetry: Boolean,
    val attempt: Int,
) {
    constructor(
        state: RegisterEntryViewModel,
        generation: Int,
        forceRefresh: Boolean,
        fromRetry: Boolean,
    ) : this(0, state, generation, forceRefresh, fromRetry, 0)

    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                val state = target as RegisterEntryViewModel
                val token = generation // ★ 捕获本次调用的令牌
                val error = state.lastError
                try {
                    // Example: a run started with generation 3 finds loadToken at 4 after the
                    // switch back. It returns, and finally also skips the loading reset, leaving
                    // both to the newer run.
                    val config = withContext(state.ioDispatcher) { listOf(OAuthProvider.Google) }
                    // ★ 检查令牌：如果不是最新的 load 调用，直接返回
                    if (token != state.loadToken) return

                    // isGoogleLoading is carried over from the current state, so a reload does not
                    // show a Google sign-in in flight as finished.
                    state.uiState =
                        toRegisterEntryUiState(config, forceRefresh, fromRetry)
                        .copy(isGoogleLoading = state.uiState.isGoogleLoading)
                    error.value = null
                    state.initialized.value = true

                    if (state.uiState.thirdPartyTypes.isNotEmpty()) {
                        state.diagnostics.reportScreenOnce(InsertParams.REGISTER_ENTRY, RegisterEntryCallback(state, 1))
                    }
                } catch (e: CancellationException) {
                    // ★ 只有非取消异常才报错（协程取消异常应该向上抛出）
                    throw e
                } catch (e: Exception) {
                    // Failures of a stale run are dropped rather than overwriting the error of the
                    // newer one.
                    if (token == state.loadToken) error.value = e
                } finally {
                    // ★ finally 里只在令牌未变时重置 loading
                    if (token == state.loadToken) {
                        state.setGoogleLoading(false)
                    }
                }
            }
            else -> throw IllegalArgumentException("RegisterEntryLoadSuspend: unknown kind $kind")
        }
    }
}
