/*
 * Mirrors pointer hover onto an interaction source from a Compose modifier node. A Main-pass Enter
 * launches subscribe, which emits one Enter interaction and keeps it. A Main-pass Exit launches
 * unsubscribe, which emits the matching Exit. Pointer cancellation and detach call release, which
 * emits with the non-suspending tryEmit because those callbacks are not suspend functions. The
 * subscription field is the shared state, and producer must be assigned before any pointer event
 * or detach.
 */
package app.callbacks2

import androidx.compose.foundation.interaction.HoverInteraction.Enter as Subscription
import androidx.compose.foundation.interaction.HoverInteraction.Exit as SubscriptionEnd
import androidx.compose.foundation.interaction.MutableInteractionSource as EventProducer
import androidx.compose.ui.Modifier.Node as UiNode
import androidx.compose.ui.input.pointer.PointerEvent as InputEvent
import androidx.compose.ui.input.pointer.PointerEventPass as InputPhase
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.node.PointerInputModifierNode as InputHandlerNode
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.launch

class ProducerSubscriber : UiNode(), InputHandlerNode {
	lateinit var producer: EventProducer
	
	var subscription: Subscription? = null
	
	suspend fun subscribe() {
		// Keeps at most one open Enter, so a repeated Enter emits nothing until the next Exit.
		if (subscription == null) {
			val sub = Subscription()
			producer.emit(sub)
			subscription = sub
		}
	}
	
	suspend fun unsubscribe() {
		subscription?.let {
			producer.emit(SubscriptionEnd(it))
			subscription = null
		}
	}
	
	fun release() {
		subscription?.let {
			producer.tryEmit(SubscriptionEnd(it))
			subscription = null
		}
	}
	
	override fun onCancelPointerInput() {
		release()
	}
	
	override fun onDetach() {
		release()
	}
	
	override fun onPointerEvent(event: InputEvent, phase: InputPhase, bounds: IntSize) {
		if (phase != InputPhase.Main) return
		when (event.type) {
			PointerEventType.Enter -> coroutineScope.launch {
				subscribe()
			}
			PointerEventType.Exit -> coroutineScope.launch {
				unsubscribe()
			}
		}
	}
}
