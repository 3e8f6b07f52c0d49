package app.reader.coroutine

import app.adapters.SwitchFunction
import app.callbacks.ScreenLambda
import androidx.compose.ui.node.ModifierNodeElement

/**
 * [ModifierNodeElement] element which binds [state] to a [StateNode].
 */
internal class BoundStateElement internal constructor(
    val state: ScreenLambda,
) : ModifierNodeElement<StateNode>() {
    /** Creates & initializes a new [StateNode] belonging to the [BoundStateElement]. */
    override fun create(): StateNode {
        /** The [StateNode] belonging to the [BoundStateElement]. */
        val stateNode = StateNode()

        /** Assign the node parameters. */
        stateNode.state = state

        /** Callback bound to [stateNode]. */
        val observer = SwitchFunction(15, stateNode)

        /** The [ObserverHolder] associated with the [stateNode]. */
        val observerHolder = ObserverHolder()

        /** Assign the [ObserverHolder] parameters. */
        observerHolder.observer = observer

        /** Attach the [observerHolder] to the [stateNode]. */
        stateNode.addObserver(observerHolder)

        return stateNode
    }

    /**
     * State is compared by identity, so a new lambda instance counts as a change even when it
     * behaves the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoundStateElement) return false
        return state === other.state
    }

    override fun hashCode(): Int = state.hashCode()

    /** Updates an existing [StateNode] belonging to this [BoundStateElement]. */
    override fun update(node: StateNode) {
        // Only the state is replaced. The observer holder added in create stays attached to the
        // existing node.
        node.state = state
    }
}
