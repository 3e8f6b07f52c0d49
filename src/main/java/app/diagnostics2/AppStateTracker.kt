/*
 * Tracks app-wide state for diagnostics and records changes to recorder. buildSnapshot gathers
 * screen, tab, login, network, CFT, reader, download and TTS values into an ordered property map,
 * and the publish and track methods record an event only when a value differs from the last one
 * stored. Most work is gated on isLoggedIn, which only checks that application has been set.
 * Network types arrive through StateRecordLambda, which writes networkType and then calls
 * publishNetworkIfChanged, and auth updates come from AuthEventSubscriber. authSeq rises with each
 * recorded auth change and is copied into snapshots and auth events.
 */
package app.diagnostics2

import android.app.Activity
import android.app.Application
import app.util9.CftManager
import app.core2.FixedPageHost
import app.lifecycle.LifecycleCallbackHandler
import app.player.PlayerState
import app.tts4.SdkInitializer
import tts.TtsSingleton
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor

class AppStateTracker(val session: DeviceStatusReader) {
    val eventBus: EventBus = EventBus.getDefault()
    var application: Application? = null

    val executor: Executor = DiagnosticsController.executor
    /**
     * StateRecordLambda compares this against the value it was built with and drops network
     * results when they differ.
     */
    var generation: Int = 0

    val recorder: EventSink = LoggerHolder.instance
    var ready: Boolean = false

    val networkListener: FixedPageHost =
        FixedPageHost(1, this)

    val lifecycleCallback: LifecycleCallbackHandler =
        LifecycleCallbackHandler(2, this)

    /**
     * Weak, so the tracker does not keep a finished activity alive, and get() may return null.
     */
    var activityRef: WeakReference<Activity>? = null

    var lastRoute: RouteKey? = null

    var networkType: String? = null

    var lastNetwork: NetworkState? = null

    var lastAuth: AuthState? = null

    /**
     * Starts at 0 and rises by one only when an auth change is actually recorded.
     */
    var authSeq: Long = 0L

    val authSubscriber: AuthEventSubscriber = AuthEventSubscriber(this)

    /**
     * Weak keys, so an entry disappears once nothing else holds its object.
     */
    val observers: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    var extraFields: List<() -> Any?> = emptyList()

    fun buildSnapshot(): StateSnapshot? {
        // No snapshot is built before application is set.
        if (!isLoggedIn()) return null
        val activity = activityRef?.get()
        val reader = if (activity != null) {
            (activity as? ReadiumReaderActivity)?.let { ReaderInfo(it.bookId, it.layout.serializedValue) }
        } else {
            null
        }

        // LinkedHashMap keeps keys in insertion order, so optional keys that are skipped simply
        // leave gaps in that order.
        val props = LinkedHashMap<String, Any?>()
        if (activity != null) {
            props["e_screen"] = DiagnosticsConfig.normalizeClassName(activity.javaClass.simpleName)
        }
        val tab = session.currentScreen()
        if (tab != null) {
            props["e_tab"] = tab
        }
        props["b_logged_in"] = session.loggedIn()
        val network = networkType
        if (network != null) {
            props["e_network"] = network
        }
        props["b_cft_connected"] = (CftManager.status == app.util9.ConnectionState.CONNECTED)
        props["b_reader_open"] = reader != null
        if (reader != null) {
            props["e_reader_layout"] = reader.layout
        }
        // Counts only tasks that are not stopped: three tasks with one stopped gives 2, and a
        // missing service or task map gives 0.
        props["n_downloads_active"] = DownloadService.instance?.activeTasks?.values?.count { !it.stopped } ?: 0
        // If the TTS calls throw, the key is left out entirely, while a player that is not
        // initialized gives false.
        val ttsPlaying = runCatching {
            TtsSingleton.isInitialized &&
                TtsSingleton.requireInstance().state.value == PlayerState.PLAYING
        }.getOrNull()
        if (ttsPlaying != null) {
            props["b_tts_playing"] = ttsPlaying
        }
        return StateSnapshot(
            ReaderStateInfo(
                bookId = reader?.bookId ?: "",
                authSeq = authSeq,
            ),
            props,
        )
    }

    fun currentAuth(): AuthState {
        val loggedIn = session.loggedIn()
        return AuthState(
            loggedIn = loggedIn,
            accountId = if (loggedIn) {
                // The account id is empty when logged out or when the SDK lookup throws.
                runCatching { SdkInitializer.requireSdk().account.userId() }.getOrDefault("")
            } else {
                ""
            },
        )
    }

    fun isLoggedIn(): Boolean = application != null

    fun publishAuthIfChanged() {
        if (!isLoggedIn()) return
        currentAuth().let { auth ->
            if (auth == lastAuth) return
            lastAuth = auth
            authSeq += 1L
            recorder.record("app.auth.changed", prop = ReaderStateInfo(authSeq = authSeq), data = { auth })
        }
    }

    fun publishNetworkIfChanged() {
        // Nothing is published until a network type has been reported.
        val current = networkType ?: return
        NetworkState(current, (CftManager.status == app.util9.ConnectionState.CONNECTED)).let { network ->
            if (network == lastNetwork) return
            lastNetwork = network
            recorder.record("app.network.changed", data = { network })
        }
    }

    /**
     * The snapshot must come from the ReaderStateInfo constructor, or this cast throws
     * ClassCastException.
     */
    fun saveSnapshot(snapshot: StateSnapshot, reason: String) {
        recorder.record(
            "diag.state.snapshot",
            level = ReportType.SNAPSHOT,
            prop = snapshot.data as ReaderStateInfo,
            data = { snapshot },
        )
    }

    fun trackRoute(activity: Activity) {
        if (!DiagnosticsConfig.isTrackableClass(activity.javaClass.name)) return
        val routeKey = buildRouteKey(activity)
        // A recreated or still-current page on the same route and tab is not a route change.
        val same = lastRoute?.let {
            // Same route and tab on a different, non-recreating activity instance still counts as
            // a change and is recorded.
            it.route == routeKey.route &&
                it.tab == routeKey.tab &&
                (it.page.get() === activity || it.recreating)
        } == true
        // Stored even when unchanged, so the weak reference follows the newest activity instance.
        lastRoute = routeKey
        if (same) return
        recorder.record("app.route.changed", data = { RouteChange(routeKey.route, routeKey.tab) })
    }

    fun buildRouteKey(activity: Activity): RouteKey {
        return RouteKey(
            page = WeakReference(activity),
            route = DiagnosticsConfig.normalizeClassName(activity.javaClass.simpleName),
            tab = session.currentScreen(),
            recreating = false,
        )
    }
}
