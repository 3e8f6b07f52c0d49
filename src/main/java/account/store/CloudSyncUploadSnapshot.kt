/*
 * Holds the identifiers, local revision and sync key of one item queued for cloud upload. Equality
 * stays the data class's own, over all six properties.
 */
package account.store

data class CloudSyncUploadSnapshot(
    val localRevision: Long,
    val syncKey: Long,
    val dataId: String,
    val dataType: String,
    val remoteId: String?,
    val conflictRemoteId: String?
) {
    // Hashing and printing use the order dataId, dataType, localRevision, remoteId, conflictRemoteId, syncKey.
    override fun hashCode(): Int {
        var result = dataId.hashCode()
        result = result * 31 + dataType.hashCode()
        result = result * 31 + localRevision.hashCode()
        // A null id adds 0, so two snapshots that are equal under equals still hash alike.
        result = result * 31 + (remoteId?.hashCode() ?: 0)
        result = result * 31 + (conflictRemoteId?.hashCode() ?: 0)
        return result * 31 + syncKey.hashCode()
    }

    override fun toString(): String =
        "CloudSyncUploadSnapshot(dataId=$dataId, dataType=$dataType, localRevision=$localRevision, " +
            "remoteId=$remoteId, conflictRemoteId=$conflictRemoteId, syncKey=$syncKey)"
}
