/*
 * Chooses the first login screen as a suspend function of a coroutine scope, using the
 * AccountRepository held by owner to decide.
 */
package app.login

import app.account.AccountRepository
import app.entity.AccountEntry
import app.entity.LoginStep
import app.holder.MultiHolder
import kotlinx.coroutines.CoroutineScope

class LoginModeCoroutine(
    val owner: MultiHolder,
    val kind: Int
) : suspend (CoroutineScope) -> LoginScreen {

    /**
     * owner.target must be an AccountRepository, or the cast throws. When kind is 0, the fetched
     * login step picks account list or password login; any other kind uses the fetched account
     * entry to pick third-party entry or registration.
     */
    override suspend fun invoke(scope: CoroutineScope): LoginScreen {
        val repository = this.owner.target as AccountRepository
        return if (kind == 0) {
            if (repository.fetchLoginStep() == LoginStep.AccountList) {
                LoginScreen.AccountList
            } else {
                LoginScreen.PasswordLogin
            }
        } else {
            if (repository.fetchAccountEntry() == AccountEntry.ThirdPartyEntry) {
                LoginScreen.ThirdPartyEntry
            } else {
                LoginScreen.AccountRegister
            }
        }
    }
}
