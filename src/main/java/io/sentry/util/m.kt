package io.sentry.util

/**
 * What the diagnostics writer (app.diagnostics2.ShardedLogWriter) is set up with, as DiagnosticsBootstrap builds
 * it: the salted hasher that hashes field values ([c]), the holder of the shard store the shards go to ([d]), and
 * the name of the process that writes them ([b]).
 */
class m(
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val b: Any?,
)
