package app.diagnostics2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.process.ProcessUtil
import app.tts4.TtsConfig
import com.pelnetec.talnenia.constants.AppEnvironment
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Switches on-device diagnostics on and off and runs its work: whether diagnostics are on (the
 * tester's flag, or always in the internal environment), the startup and export jobs on one
 * background thread, and the screen-route tracking on the main thread.
 */
object DiagnosticsController {
    private const val PREFS = "talnenia_diagnostics"
    private const val KEY_ENABLED = "diagnostics.enabledInLab"

    /** Held while the lab switch stores the tester's choice and moves [generation] on. */
    @JvmField
    val lock = Any()

    /** Counts the lab switch's changes; each change hands its own value to its ExportTask. */
    @Volatile
    @JvmStatic
    var generation: Long = 0L

    /** One background thread for diagnostics work; it ends when idle. */
    @JvmField
    val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply { allowCoreThreadTimeOut(true) }

    @JvmField
    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

    /** The route and state tracker, made on the first [track]. */
    @Volatile
    @JvmStatic
    var tracker: AppStateTracker? = null

    /** Internal-network builds keep diagnostics on: the tester cannot switch them off. */
    @JvmStatic
    fun isAirGapped(): Boolean = TtsConfig.ENVIRONMENT == AppEnvironment.INNER

    /** The environment decides (see [isAirGapped]): the lab switch changes nothing. */
    @JvmStatic
    fun isOverridden(): Boolean = isAirGapped()

    /** The tester's stored choice (the lab page's switch, app.support.DispatchFunction kind 7); false until set. */
    @JvmStatic
    fun getDiagnosticsFlagFromBook(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    @JvmStatic
    fun isEnabled(context: Context): Boolean = isAirGapped() || getDiagnosticsFlagFromBook(context)

    /** Enabled, and this is the app's main process (the only one that writes diagnostics). */
    @JvmStatic
    fun isEnabledFor(application: Application): Boolean =
        isEnabled(application) && processName(application) == application.packageName

    private fun processName(application: Application): String? = ProcessUtil.getCurrentProcess(application).processName

    /** Starts the tracker for [application] (once) and records [activity] as the current route. */
    @JvmStatic
    fun track(application: Application, activity: Activity?) {
        val current = tracker ?: AppStateTracker(DeviceStatusReader(application)).also { tracker = it }
        if (current.application == null) {
            current.application = application
            // From now on the tracker follows the resumed activity and the default network itself.
            application.registerActivityLifecycleCallbacks(current.lifecycleCallback)
            runCatching {
                application.getSystemService(android.net.ConnectivityManager::class.java)
                    ?.registerDefaultNetworkCallback(current.networkListener)
            }
        }
        if (activity != null) {
            current.activityRef = WeakReference(activity)
            current.trackRoute(activity)
        }
    }

    /** After [delayMillis], reports on the background thread how the app's earlier processes ended. */
    @JvmStatic
    fun scheduleInit(application: Application, delayMillis: Long) {
        mainHandler.value.postDelayed({ executor.execute { AppExitReporter(application).reportExits() } }, delayMillis)
    }

    /**
     * After a teardown, starts over: the exit report runs again on the background thread and route
     * tracking restarts on the main thread for an enabled app.
     */
    @JvmStatic
    fun scheduleExport(application: Application, startTime: Long) {
        scheduleInit(application, 0L)
        mainHandler.value.post { if (isEnabledFor(application)) track(application, null) }
    }
}
