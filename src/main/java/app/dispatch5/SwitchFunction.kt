package app.dispatch5

import db.CursorReader
import user.stats.StoreBookCount

/**
 * A single-argument function whose behavior is chosen by [kind].
 */
class SwitchFunction : Function1<Any?, Any?> {
    /**
     * Selects the branch taken by invoke. The app builds kinds 16 and 21 (the copy constructor);
     * the other kinds are in SwitchFunctionPending, and any other value returns Unit.
     */
    val kind: Int
    constructor(kind: Int) {
        this.kind = kind
    }
    constructor(other: SwitchFunction) {
        // The copy always takes kind 21, whatever the kind of other.
        this.kind = 21
    }
    override fun invoke(_p: Any?): Any? {
        when (kind) {
            16 -> return StoreBookCount(_p as Int?)
            // A null column gives a null count; values outside the Int range are truncated by
            // toInt.
            21 -> return StoreBookCount((_p as CursorReader).getLong(0)?.toInt())
        }
        // Branches that do not return a value end here with Unit.
        return Unit
    }
}
