package app.core2

import java.util.concurrent.locks.ReentrantLock

/**
 * A reentrant lock that guards a store's state. [kind] is the number its makers give it (16); it does
 * not change how the lock behaves.
 */
class TaggedHolder(@Suppress("UNUSED_PARAMETER") kind: Int) : ReentrantLock() {
    /** The lock of the state of [store] (SessionCoordinator's: the user database cache). */
    constructor(@Suppress("UNUSED_PARAMETER") store: Any?) : this(16)
}
