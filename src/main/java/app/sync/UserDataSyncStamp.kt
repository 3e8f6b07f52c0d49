/*
 * Pairs an owner key with a millisecond timestamp as one value.
 */
package app.sync

data class UserDataSyncStamp(val ownerKey: String, val atMs: Long)
