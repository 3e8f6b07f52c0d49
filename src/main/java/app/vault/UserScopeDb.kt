package app.vault

import account.store.UserDbCache
import account.store.UserDbHelper

/**
 * The database of the scope's user from [cache], or null for the anonymous account. The scope is
 * checked under [SessionGuard.lock] first, so no database of a user who has since signed out is opened.
 */
fun UserScope.loadCached(cache: UserDbCache): UserDbHelper? =
    runGuarded { cache.userDbOrNull(userId) }
