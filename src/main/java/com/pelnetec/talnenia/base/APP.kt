package com.pelnetec.talnenia.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewTreeObserver
import app.css.parse.currentApp
import app.dispatchers.AppDispatchers
import app.integrity.RestrictionLifecycleCallbacks
import app.prefs.defaultPreferences
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.util9.runStartupProbe
import com.ralterix.lib.base.ResourceUtil
import com.pelnetec.talnenia.tools.download.DownloadSession
import app.epub.RecordFactoryG
import persistence.DownloadPermissionFile
import holders.DecorRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import netstatus.NetStatusBusHolder

/**
 * The application. It publishes itself and its context for the code that reads APP.instance and
 * APP.context, and starts what the app runs from process start. The SDK is started by
 * SplashActivity once the user has agreed to the privacy policy; after that agreement it starts
 * with the process, so screens restored without the splash find it.
 */
class APP : Application() {

    /** Lives as long as the process; an uncaught failure of its work is reported, not thrown. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + ErrorReporter2.errorCollector)

    /** The download session of the signed-in account, once one is open. */
    var downloadManager: DownloadSession? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        INSTANCE = this
        context = applicationContext
        currentApp = this
        ResourceUtil.init(this)
        // While the runtime is restricted, activities that are not BaseActivity are replaced by
        // the restricted screen; BaseActivity screens check it themselves in onCreate.
        registerActivityLifecycleCallbacks(RestrictionLifecycleCallbacks)
        NetStatusBusHolder.instance.init(this)
        if (getSharedPreferences(SplashActivity.PREFS, MODE_PRIVATE).getBoolean(SplashActivity.KEY_AGREED, false)) {
            startSdk()
        }
    }

    /** Starts the SDK, then the start-up probe, which reads the SDK's settings. */
    fun startSdk() {
        SdkInitializer.initialize(this)
        // The download engine: its requests, metered-network choices and stopped files are kept in one file.
        if (downloadManager == null) {
            downloadManager = DownloadSession(this, appScope, DownloadPermissionFile(java.io.File(filesDir, "download_permissions.json")), RecordFactoryG())
        }
        // Direct-connect checks wait until the start-up probe has decided between direct and CFT.
        startupInProgress = true
        appScope.launch(AppDispatchers.background) {
            try {
                val lastDirect = defaultPreferences().preferences.getBoolean("lastDirectConnectionSuccess", false)
                runStartupProbe(if (lastDirect) 0 else 1, this@APP)
            } finally {
                startupInProgress = false
            }
        }
    }

    companion object {
        @JvmField
        var instance: APP? = null

        @JvmField
        var INSTANCE: APP? = null

        @JvmField
        var context: Context? = null

        @JvmField
        @Volatile
        var startupInProgress = false

        val appContext: Context?
            get() = context

        @JvmStatic
        fun getInstance(): APP? = instance

        /** Drops the first-draw registration of a destroyed activity and its draw listener. */
        @JvmStatic
        fun removeDrawListener(listeners: LinkedHashMap<Any, Any>, activity: Activity) {
            val registration = listeners.remove(activity) as DecorRegistration? ?: return
            val listener = registration.listener as ViewTreeObserver.OnDrawListener
            val observer = activity.window.decorView.viewTreeObserver
            if (observer.isAlive) observer.removeOnDrawListener(listener)
        }
    }
}
