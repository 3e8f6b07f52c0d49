package app.snapshot

import java.io.Serializable

/**
 * Where a list snapshot came from; kept with the snapshot, so it must be serializable.
 */
interface SnapshotSource : Serializable
