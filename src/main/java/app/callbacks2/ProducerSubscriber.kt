package app.callbacks2

import app.input.InputEvent
import app.input.InputPhase
import app.interaction.EventProducer
import app.interaction.Subscription
import app.interaction.SubscriptionEnd
import app.modifier.UiNode
import app.pointer.InputHandlerNode
import kotlinx.coroutines.launch

/**
 * Each node holds at most one open subscription, started and ended through the producer in
 * response to pointer events.
 */
class ProducerSubscriber : UiNode(), InputHandlerNode {
	lateinit var producer: EventProducer
	
	var subscription: Subscription? = null
	
	suspend fun subscribe() {
		if (subscription == null) {
			val sub = Subscription()
			producer.emit(sub)
			// Stored only after emit returns, so an emit that throws leaves no subscription
			// recorded.
			subscription = sub
		}
	}
	
	suspend fun unsubscribe() {
		subscription?.let {
			producer.emit(SubscriptionEnd(it))
			subscription = null
		}
	}
	
	/**
	 * Non-suspending counterpart of unsubscribe, used from the cancel and detach callbacks.
	 */
	fun release() {
		subscription?.let {
			producer.tryEmit(SubscriptionEnd(it))
			subscription = null
		}
	}
	
	override fun onCancel() {
		release()
	}
	
	override fun onDetach() {
		release()
	}
	
	override fun onPointerEvent(event: InputEvent, phase: InputPhase, timestamp: Long) {
		// Only the Main phase acts; events in other phases are ignored.
		if (phase != InputPhase.Main) return
		when (event.type) {
			4 -> coroutineScope.launch {
				subscribe()
			}
			5 -> coroutineScope.launch {
				unsubscribe()
			}
		}
	}
}
