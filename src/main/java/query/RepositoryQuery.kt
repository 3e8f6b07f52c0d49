package query

import app.sync3.ShelfRepository
import app.vault.UserScope
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore

/**
 * A read from the user repository, picked by [kind]; run under [UserScope.runGuarded].
 * Kind 17: the account-deletion status stored for [user] (1 = deletion applied), or null when none is stored.
 */
class RepositoryQuery(
    private val kind: Int,
    private val repository: ShelfRepository,
    private val user: UserScope,
) : () -> Int? {

    override fun invoke(): Int? = when (kind) {
        17 -> {
            val prefs = (repository.sdk.userSettings.first as PublicationProfileStore).prefs
            val key = deleteStatusKey(user.userId)
            if (prefs.contains(key)) prefs.getInt(key, 0) else null
        }
        else -> throw IllegalArgumentException("unknown RepositoryQuery kind $kind")
    }

    companion object {
        fun deleteStatusKey(userId: String): String = "delete_account_status_$userId"
    }
}
