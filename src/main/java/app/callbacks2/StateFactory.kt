/*
 * A modifier element that creates a ProducerSubscriber bound to one interaction source; equality
 * and hash depend only on that source.
 */
package app.callbacks2

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.foundation.interaction.MutableInteractionSource as StateValue

private class StateFactory(
    @JvmField val state: StateValue,
): ModifierNodeElement<ProducerSubscriber>() {
    override fun create(): ProducerSubscriber {
        val subscriber = ProducerSubscriber()
        subscriber.producer = state
        return subscriber
    }

    override fun equals(other: Any?) = (other as? StateFactory)?.state == this.state

    override fun hashCode() = this.state.hashCode() * 31

    override fun update(node0: ProducerSubscriber) {
        val subscriber = node0
        // Release and rebind happen only when a different source arrives.
        if (subscriber.producer != state) {
            subscriber.release()
            subscriber.producer = state
        }
    }
}
