package io.sentry.util

/**
 * What the diagnostics writer (app.diagnostics2.ShardedLogWriter) is set up with, as DiagnosticsBootstrap builds
 * it: the salted hasher that hashes field values ([hasher]), the holder of the shard store the shards go to
 * ([storeHolder]), and the name of the process that writes them ([processName]).
 */
class LogWriterSetup(
    @JvmField val hasher: Any?,
    @JvmField val storeHolder: Any?,
    @JvmField val processName: Any?,
)
