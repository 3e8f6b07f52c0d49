/*
 * Receives store sync finish events from the default EventBus on the main thread and maps them
 * onto two callbacks: one reloads the store data and one re-checks the notification state.
 * Registration is left to the owner, which uses the exposed eventBus.
 */
package app.support2

import app.event.AllFinishEvent
import app.event.NotificationFinishEvent
import app.event.StoreCategoryFinishEvent
import app.event.WidgetContainerFinishEvent
import app.event.WidgetDetailFinishEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreEventSubscriber(
    private val checkNotificationState: () -> Unit,
    private val reloadStoreData: () -> Unit
) {

    val eventBus: EventBus = EventBus.getDefault()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAllFinish(event: AllFinishEvent) {
        reloadStoreData.invoke()
        checkNotificationState.invoke()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationFinish(event: NotificationFinishEvent) {
        checkNotificationState.invoke()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreCategoryFinish(event: StoreCategoryFinishEvent) {
        reloadStoreData.invoke()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWidgetContainerFinish(event: WidgetContainerFinishEvent) {
        reloadStoreData.invoke()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWidgetDetailFinish(event: WidgetDetailFinishEvent) {
        reloadStoreData.invoke()
    }
}
