package components

import android.content.Context
import app.scrub.EventScrubber
import app.analytics.SessionAuthHost
import app.concurrent.MainThreadExecutor
import app.dispatch6.VersionExtractor
import app.epub.ValueDispatcher
import app.ui4.Artifact
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.pelnetec.talnenia.ui.user.notification.NotificationSettingActivity
import events.Event
import events.EventHandler
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.AppLog
import io.sentry.SentryOptions.BeforeBreadcrumbCallback as b5_2
import io.sentry.SentryOptions.BeforeSendCallback as d5_2
import io.sentry.SentryOptions.BeforeSendTransactionCallback as f5_2
import io.sentry.Sentry.OptionsConfiguration as t3_2
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import json.ObjectFactory
import json.OrderedTreeMap
import app.prefs.PreferenceEditor
import registry.EngineVoice
import widget.ToggleListener

/** Members of ComponentDispatcher that nothing in the app calls (its only construction, ComponentDispatcher(2) in
 * NotificationSettingActivity, is a SlideSwitch ToggleListener); moved out unchanged: they are copies of
 * Firebase/Crashlytics registrar internals and a Gson-like collection factory, and need classes that exist nowhere
 * (VersionExtractor, Artifact, ObjectFactory, OrderedTreeMap, EventHandler, EngineVoice, SessionAuthHost, MainThreadExecutor). */
// Old header: class ComponentDispatcher(val type: Int) : VersionExtractor, t3_2<SentryOptions>, Artifact, ObjectFactory, b5_2, d5_2, f5_2, EventHandler, EngineVoice, ToggleListener
private class ComponentDispatcherPending(val type: Int) {
    fun getInstallerPackage(context: Context?): String {
        val installerPackageName = context!!.packageManager.getInstallerPackageName(context.packageName)
        // The package manager returns null when no installer is recorded, and an empty string is
        // returned in that case.
        return if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
    }

    /**
     * Types 3 to 10 each pick a container, and every other type gives ConcurrentSkipListMap. Both
     * concurrent maps reject null keys and values.
     */
    fun createCollection(): Any = when (type) {
        3 -> ArrayList<Any?>()
        4 -> LinkedHashSet<Any?>()
        5 -> TreeSet<Any?>()
        6 -> ArrayDeque<Any?>()
        7 -> OrderedTreeMap<Any?, Any?>(true)
        8 -> LinkedHashMap<Any?, Any?>()
        9 -> TreeMap<Any?, Any?>()
        10 -> ConcurrentHashMap<Any, Any>()
        else -> ConcurrentSkipListMap<Any, Any>()
    }

    /**
     * Events are ignored for every type.
     */
    fun onEvent(event: Event?) {}

    /**
     * Types 22 to 25 map to registrar values, and any other type returns
     * MainThreadExecutor.INSTANCE.
     */
    fun create(host: SessionAuthHost?): Any = when (type) {
        22 -> FirebaseInstallationsRegistrar.a(host)
        23 -> ExecutorsRegistrar.a.get()
        24 -> ExecutorsRegistrar.c.get()
        25 -> ExecutorsRegistrar.b.get()
        else -> {
            val scheduledExecutor = ExecutorsRegistrar.a
            MainThreadExecutor.INSTANCE
        }
    }

    fun logSettingsError(exception: Exception?) {
        // Logs the failure without rethrowing, so callers carry on.
        AppLog.error(
            "FirebaseCrashlytics",
            "Error fetching settings.",
            exception
        )
    }
}
