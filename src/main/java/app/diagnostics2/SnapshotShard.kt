package app.diagnostics2

import app.reader.text.ShardInfo

/** One shard of a snapshot: [info] describes the shard; [input] is its content to read. */
internal data class SnapshotShard(
    val info: ShardInfo,
    val input: LazySnapshotInputStream,
)
