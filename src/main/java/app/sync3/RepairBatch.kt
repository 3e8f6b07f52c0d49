package app.sync3

import com.pelnetec.talnenia.network.SyncResourceDetailResponse

/**
 * One updated-resource page as it is stored: the rows to apply ([entries]), the rows rejected
 * ([repairs], by index into the page as fetched) and the checkpoint to save ([lastSyncKey]).
 */
internal class RepairBatch(
    val entries: List<SyncResourceDetailResponse>,
    val repairs: List<Repair>,
    val lastSyncKey: Long,
)
