package holders

/** Holds the store that a writer puts its files in (the diagnostics shard store). */
class StoreHolder(@JvmField val store: Any?)
