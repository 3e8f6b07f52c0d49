/*
 * EventBus handlers, delivered on the main thread once registered, that re-check auth on any login
 * or logout event. publishAuthIfChanged drops duplicate events.
 */
package app.diagnostics2

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.event.LoginEvent
import app.event.LogoutEvent

class AuthEventSubscriber(val state: AppStateTracker) {
    @Suppress("UnusedParameter")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent) {
        state.publishAuthIfChanged()
    }

    @Suppress("UnusedParameter")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        state.publishAuthIfChanged()
    }
}
