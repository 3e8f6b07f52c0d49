package app.account

import app.entity.LoginHistoryEntity
import app.tts4.SdkInitializer

/**
 * The data of the login entry screen: the login accounts saved in the user database, most recent
 * sign-in first (the entry's history cards).
 */
class LoginEntryRepository {
    fun loadSavedAccounts(): List<LoginHistoryEntity> =
        SdkInitializer.requireSdk().core.dbCache.loginHistory.listAll()

    /** Forgets the saved login account of [userId]. */
    fun removeSavedAccount(userId: String) =
        SdkInitializer.requireSdk().core.dbCache.loginHistory.deleteUser(userId)
}
