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
import io.sentry.android.core.n_2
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

class ComponentDispatcher(val type: Int) : VersionExtractor,
    t3_2<SentryOptions>, Artifact, ObjectFactory, b5_2, d5_2, f5_2, EventHandler, EngineVoice, ToggleListener {
    /**
     * Throws ClassCastException for options that are not SentryAndroidOptions. Types 13 to 15 set
     * up the three before callbacks.
     */
    override fun configure(options: SentryOptions) {
        (options as SentryAndroidOptions).apply {
            beforeBreadcrumb = ComponentDispatcher(13)
            beforeSend = ComponentDispatcher(14)
            beforeSendTransaction = ComponentDispatcher(15)
        }
    }

    // Types 13 to 15: the before callbacks strip secrets and URL queries through EventScrubber.
    override fun execute(breadcrumb: io.sentry.Breadcrumb, hint: io.sentry.Hint): io.sentry.Breadcrumb? =
        breadcrumb.also { EventScrubber.scrubBreadcrumb(it) }

    override fun execute(event: io.sentry.SentryEvent, hint: io.sentry.Hint): io.sentry.SentryEvent? =
        event.also { EventScrubber.scrubBaseEvent(it) }

    override fun execute(transaction: io.sentry.protocol.SentryTransaction, hint: io.sentry.Hint): io.sentry.protocol.SentryTransaction? =
        EventScrubber.scrubTrace(transaction)

    override fun getInstallerPackage(context: Context?): String {
        val installerPackageName = context!!.packageManager.getInstallerPackageName(context.packageName)
        // The package manager returns null when no installer is recorded, and an empty string is
        // returned in that case.
        return if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
    }

    /**
     * Types 3 to 10 each pick a container, and every other type gives ConcurrentSkipListMap. Both
     * concurrent maps reject null keys and values.
     */
    override fun createCollection(): Any = when (type) {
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
    override fun onEvent(event: Event?) {}

    override fun saveNotificationStatus(status: Boolean) {
        val DEFAULT_INT = NotificationSettingActivity.DEFAULT_INT
        val instances = PreferenceEditor.instances
        val map = ValueDispatcher.getAppConfig()
        (map.editor).putBoolean("OpenNotificationStatus", status)
        map.save()
    }

    /**
     * Types 22 to 25 map to registrar values, and any other type returns
     * MainThreadExecutor.INSTANCE.
     */
    override fun create(host: SessionAuthHost?): Any = when (type) {
        22 -> FirebaseInstallationsRegistrar.a(host)
        23 -> ExecutorsRegistrar.a.get()
        24 -> ExecutorsRegistrar.c.get()
        25 -> ExecutorsRegistrar.b.get()
        else -> {
            val scheduledExecutor = ExecutorsRegistrar.a
            MainThreadExecutor.INSTANCE
        }
    }

    override fun logSettingsError(exception: Exception?) {
        // Logs the failure without rethrowing, so callers carry on.
        n_2.c(
            "FirebaseCrashlytics",
            "Error fetching settings.",
            exception
        )
    }
}
