package app.work.tracker

import app.work.constraints.ConstraintController

/**
 * Tracks one device condition (network, charging, battery, storage) for the constraint
 * controllers: holds its last known state and hands every new state to the controllers that
 * listen.
 */
abstract class AppStartupChecker {
    /** The last state read; null until the first one arrives. */
    @JvmField
    @Volatile
    var currentState: Any? = null

    private val controllers = LinkedHashSet<ConstraintController>()

    fun addListener(controller: ConstraintController) {
        synchronized(controllers) {
            if (controllers.add(controller)) {
                controller.onConstraintChanged(currentState)
            }
        }
    }

    fun removeListener(controller: ConstraintController) {
        synchronized(controllers) {
            controllers.remove(controller)
        }
    }

    /** Records [newState] and tells each listening controller, unless it equals the current one. */
    fun setState(newState: Any?) {
        val listening = synchronized(controllers) {
            if (currentState == newState) return
            currentState = newState
            controllers.toList()
        }
        for (controller in listening) {
            controller.onConstraintChanged(newState)
        }
    }
}
