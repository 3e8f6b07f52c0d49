package app.storage

/**
 * The database provider that the session hands to [account.store.UserDbCache] when it builds the
 * per-user database cache. The cache takes it at construction; no member of it is called yet.
 */
interface DatabaseProvider
