/*
 * Snapshot holder with two shapes: list data with a SnapshotSource, or ReaderStateInfo with an
 * ordered property map. Readers cast data to the shape they expect.
 */
package app.diagnostics2

import app.snapshot.SnapshotSource
import java.io.Serializable

/**
 * data stays Any? so that both constructors can share the field.
 */
class StateSnapshot {
    val data: Any?
    val properties: Serializable?

    constructor(data: List<*>?, source: SnapshotSource) {
        this.data = data
        properties = source
    }

    /**
     * The shape built by AppStateTracker.buildSnapshot and expected by saveSnapshot.
     */
    constructor(data: ReaderStateInfo?, properties: LinkedHashMap<String, Any?>?) {
        this.data = data
        this.properties = properties
    }
}
