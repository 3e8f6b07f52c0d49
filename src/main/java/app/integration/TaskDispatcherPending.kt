package app.integration

import android.app.Activity
import android.content.Context
import com.google.firebase.components.ComponentContainer
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.sentry.q1_2
import io.sentry.w1_2
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import api.ApiError
import callbacks.JsonCallback
import cancellation.CancellationUtils
import config.ConfigurationCallback
import config.ConfigurationLoader
import credentials.CanceledCredentialError
import credentials.CredentialError
import credentials.CredentialFailure
import credentials.NoCredentialError
import css.CssConvertible
import display.WindowInsetsHelper
import eventstore.DatabaseFunction
import eventstore.MetadataEntry
import eventstore.SqlEventStorage
import eventstore.StoredEvent
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.y0_2
import io.sentry.android.navigation.SentryNavigationListener
import io.sentry.f1_2
import io.sentry.h3_2
import io.sentry.j3_2
import io.sentry.m3_2
import io.sentry.m5_2
import io.sentry.protocol.t_2
import io.sentry.u0_2
import io.sentry.v5_2
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import listeners.Listener
import listeners.ListenerEvent
import metrics.DropReason
import model.RemoteConfig
import org.json.JSONException
import org.json.JSONObject
import priority.SendPriority
import scopes.ScopeTask
import signin.BeginSignInController
import signin.ErrorDispatch
import signinintent.IntentErrorDispatch
import signinintent.SignInIntentController
import status.RetryableStatus
import support.ResponseCallback
import support.ResponseTiming
import support.ValueHolder
import sync.GuardedSection
import tasks.FailureListener
import tracing.PropagationState
import transport.SendContext
import upload.EventUploader

/** Members of TaskDispatcher that nothing in the app calls (no constructor call with their variants; variants 14
 * and 15 were built only by roles of app/callbacks3/CallbackAdapter.kt that are now in CallbackAdapterPending.kt,
 * variant 20 only by h() below); moved out unchanged: they need Google transport (event store/uploader), Sentry,
 * Play services sign-in, remote-config and Readium internals that exist nowhere in the project. */
// Old class header: ) : GuardedSection, ComponentCreator, DatabaseFunction, FailureListener, q1_2, j3_2, m3_2,
//     io.sentry.instrumentation.file.a_2, h3_2, ResponseCallback, Listener, OnApplyWindowInsetsListener,
//     CssConvertible {
private class TaskDispatcherPending(val variant: Int, val first: Any?, val second: Any?) {
    /**
     * Loads up to loadBatchSize events, taking the priority of context first and then the others,
     * and attaches their stored metadata.
     */
    fun apply(input: Any?): Any? {
        val storage = first as SqlEventStorage
        val context = second as SendContext
        val database = input as SQLiteDatabase
        val config = storage.config
        val events = storage.loadEvents(database, context, config.loadBatchSize)
        // Fill the batch with events of the other priorities.
        for (priority in SendPriority.values()) {
            // The requested priority is skipped because it was loaded above. Every other priority
            // only gets the slots still free, e.g. a batch size of 100 with 70 loaded asks for 30.
            if (priority != context.priority) {
                val remaining = config.loadBatchSize - events.size
                if (remaining <= 0) {
                    break
                }
                events.addAll(storage.loadEvents(database, context.withPriority(priority), remaining))
            }
        }
        val metadata = HashMap<Long, MutableSet<MetadataEntry>>()
        val selection = StringBuilder("event_id IN (")
        // Builds a comma-separated id list, e.g. ids 4, 7 and 9 give "event_id IN (4,7,9)".
        for (index in 0 until events.size) {
            selection.append(events[index].id)
            if (index < events.size - 1) {
                selection.append(',')
            }
        }
        val closedSelection = selection.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), closedSelection.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Rows with the same event_id are grouped into one set per event.
                var entries = metadata[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadata[eventId] = entries
                }
                entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val stored = iterator.next()
            val eventId = stored.id
            // Events without metadata rows stay as loaded. The others are rebuilt and replaced
            // through the iterator, so batch order is kept.
            if (!metadata.containsKey(eventId)) {
                continue
            }
            val builder = stored.event.toBuilder()
            for (entry in metadata[eventId]!!) {
                builder.b(entry.name, entry.value)
            }
            val eventContext = stored.context
            val rebuilt = builder.g()
            iterator.set(StoredEvent(eventId, eventContext, rebuilt))
        }
        return events
    }

    fun onResult(error: Exception?, body: String?) {
        val callback = second as JsonCallback
        // A body that fails to parse is reported through its parse error when there is no other error.
        var parseError: JSONException? = null
        val json: JSONObject? = if (body != null) {
            try {
                JSONObject(body)
            } catch (e: JSONException) {
                parseError = e
                null
            }
        } else {
            null
        }
        // A parsed body wins over error. If there is neither a body nor an error, callback is never called.
        if (json != null) {
            callback.onResult(json, null)
        } else if (error != null || parseError != null) {
            callback.onResult(null, error ?: parseError)
        }
    }

    fun c(state: PropagationState) {
        val scope = first as u0_2
        val options = second as m5_2
        val baggage = state.baggage
        // The baggage is filled only while baggage.f is set. The flag is cleared at the end, so
        // later calls leave the values alone.
        if (baggage.f) {
            val propagation = scope.v()
            val replayId = scope.u()
            baggage.c("sentry-trace_id", propagation.traceId.toString())
            baggage.c("sentry-public_key", options.retrieveParsedDsn().b)
            baggage.c("sentry-release", options.release)
            baggage.c("sentry-environment", options.environment)
            // The replay id is added only when it differs from t_2.b.
            if (!t_2.b.equals(replayId)) {
                baggage.c("sentry-replay_id", replayId.toString())
            }
            // The transaction and sampled keys are written as null, and baggage.c is cleared
            // before the flag drops.
            baggage.c("sentry-transaction", null)
            if (baggage.f) {
                baggage.c = null
            }
            baggage.c("sentry-sampled", null)
            baggage.f = false
        }
    }

    @Throws(IOException::class)
    fun call(): Any {
        // Variant 16 reads into buffer and returns the byte count. Variant 17 reads one byte. Any
        // other variant writes the whole buffer and returns its length.
        when (variant) {
            16 -> {
                val stream = first as io.sentry.instrumentation.file.c_2
                val buffer = second as ByteArray
                return stream.a.read(buffer)
            }
            17 -> {
                val stream = first as io.sentry.instrumentation.file.c_2
                val lastRead = second as AtomicInteger
                val read = stream.a.read()
                lastRead.set(read)
                // Returns 1 when a byte was read and 0 at end of stream. The byte itself, or -1,
                // goes to lastRead.
                return if (read != -1) 1 else 0
            }
            else -> {
                val stream = first as io.sentry.instrumentation.file.d_2
                val buffer = second as ByteArray
                stream.a.write(buffer)
                return buffer.size
            }
        }
    }

    fun d(transaction: f1_2?) {
        when (variant) {
            9 -> {
                val tracer = first as v5_2
                val scope = second as u0_2
                // This is an identity check, so scope.p() runs only for the very transaction held
                // by tracer.
                if (transaction === tracer) {
                    scope.p()
                }
            }
            14 -> {
                val gestureListener = first as io.sentry.android.core.internal.gestures.f_2
                val scope = second as u0_2
                if (transaction === gestureListener.e) {
                    scope.p()
                }
            }
            else -> {
                val listener = first as SentryNavigationListener
                val scope = second as u0_2
                // This uses ==, so an equal transaction also triggers scope.p(), not only the same
                // instance.
                if (transaction == listener.f) {
                    scope.p()
                }
            }
        }
    }

    fun onEvent(event: ListenerEvent) {
        val firstListener = first as Listener
        val secondListener = second as Listener
        // The first listener is called before the second. An exception from the first stops
        // delivery to the second.
        firstListener.onEvent(event)
        secondListener.onEvent(event)
    }

    fun execute(): Any? {
        when (variant) {
            1 -> {
                val uploader = first as EventUploader
                val ids = second as Iterable<*>
                val storage = uploader.eventStorage as SqlEventStorage
                // An empty id list skips the statement entirely.
                if (ids.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + SqlEventStorage.toIdList(ids)
                    storage.getDatabase().compileStatement(statement).execute()
                }
                return null
            }
            else -> {
                val uploader = first as EventUploader
                // Each entry maps a key string to an Int count. Every count is recorded as dropped
                // with the same reason.
                for (entry in (second as HashMap<*, *>).entries) {
                    val recorder = uploader.metricsRecorder as SqlEventStorage
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String
                    recorder.recordDropped(count, reason, key)
                }
                return null
            }
        }
    }

    fun h(scope: u0_2) {
        when (variant) {
            10 -> {
                val integration = first as ActivityLifecycleIntegration
                val transaction = second as f1_2
                scope.G(y0_2(integration, scope, transaction))
            }
            13 -> {
                val gestureListener = first as io.sentry.android.core.internal.gestures.f_2
                val transaction = second as f1_2
                scope.G(ScopeTask(gestureListener, scope, transaction, 6))
            }
            else -> {
                val holder = first as ValueHolder
                val options = second as m5_2
                // The new dispatcher carries scope and options, which its c() reads to fill
                // baggage.
                holder.value = scope.E(TaskDispatcher(20, scope, options))
            }
        }
    }

    fun onFailure(e: Exception) {
        when (variant) {
            6 -> {
                val controller = first as BeginSignInController
                val signal = second as CancellationSignal
                // Only an ApiError whose status code is in RetryableStatus.codes counts as
                // interrupted. Every other failure reports no credentials.
                val type = if (e is ApiError && RetryableStatus.codes.contains(e.status.code)) {
                    "GET_INTERRUPTED"
                } else {
                    "GET_NO_CREDENTIALS"
                }
                val message = "During begin sign in, failure response from one tap: " + e.message
                val error: CredentialError = when (type) {
                    "GET_NO_CREDENTIALS" -> NoCredentialError(message)
                    "GET_INTERRUPTED" -> CredentialFailure(message, 0)
                    "GET_CANCELED_TAG" -> CanceledCredentialError(message)
                    else -> CredentialFailure(message, 2)
                }
                // Nothing is dispatched once signal is cancelled.
                if (!CancellationUtils.isCancelled(signal)) {
                    controller.getExecutor().execute(ErrorDispatch(controller, error, 0))
                }
            }
            else -> {
                // This uses the same mapping as variant 6, but the message names the sign-in
                // intent and dispatch goes through IntentErrorDispatch.
                val controller = first as SignInIntentController
                val signal = second as CancellationSignal
                val type = if (e is ApiError && RetryableStatus.codes.contains(e.status.code)) {
                    "GET_INTERRUPTED"
                } else {
                    "GET_NO_CREDENTIALS"
                }
                val message = "During get sign-in intent, failure response from one tap: " + e.message
                val error: CredentialError = when (type) {
                    "GET_NO_CREDENTIALS" -> NoCredentialError(message)
                    "GET_INTERRUPTED" -> CredentialFailure(message, 0)
                    "GET_CANCELED_TAG" -> CanceledCredentialError(message)
                    else -> CredentialFailure(message, 2)
                }
                if (!CancellationUtils.isCancelled(signal)) {
                    controller.getExecutor().execute(IntentErrorDispatch(controller, error, 1))
                }
            }
        }
    }

    fun onConfigurationResult(configuration: RemoteConfig?, error: Exception?, timing: ResponseTiming?) {
        val callback = first as ConfigurationCallback
        val loader = second as ConfigurationLoader
        // error is passed only when configuration is null, and it may itself be null.
        if (configuration != null) {
            callback.onResult(configuration, null)
        } else {
            callback.onResult(null, error)
        }
        // Timing is reported whether the request succeeded or failed.
        if (timing != null) {
            loader.reportTiming("/v1/configuration", timing)
        }
    }

    fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = first as LinearLayout
        val activity = second as Activity
        WindowInsetsHelper.applyInsets(layout, activity, insets)
        // insets are returned as received, not consumed.
        return insets
    }

    fun toCss(): String? {
        val enabled = first as Boolean?
        val name = second as String
        // Only true gives a class name, e.g. name "scroll" gives "readium-scroll-on". Both null
        // and false give null.
        if (enabled == true) {
            return "readium-$name-on"
        }
        return null
    }
}

/** More members of TaskDispatcher moved out unchanged (H123): g() (variant 8) is built only by
 * ui/reader/readium/HeaderList.kt, itself a copy of Sentry's JsonObjectDeserializer that nothing constructs, and it
 * needs Sentry's package-private reader internals (q1_2, w1_2, vendor gson a_2); the else branch of create() is
 * Firebase's LibraryVersionComponent internals (package-private LibraryVersion) that no builder reaches. */
// Old class header: ) : ComponentFactory<Any?>, q1_2 {
private class TaskDispatcherPending2(val variant: Int, val first: Any?, val second: Any?) {
    /**
     * Each fallback runs only after the previous read threw. An exception from the last one
     * reaches the caller.
     */
    fun g(): Any? {
        val reader = second as w1_2
        // Reads the value with J(), then D(), then L() as fallbacks.
        return try {
            (reader.b as io.sentry.vendor.gson.stream.a_2).J()
        } catch (ignored: Exception) {
            try {
                (reader.b as io.sentry.vendor.gson.stream.a_2).D()
            } catch (ignoredAgain: Exception) {
                (reader.b as io.sentry.vendor.gson.stream.a_2).L()
            }
        }
    }

    fun create(container: ComponentContainer): Any? {
        when (variant) {
            else -> {
                val libraryName = first as String
                // Any variant other than 3 builds a VersionInfo from the Context found in
                // container.
                val version = (second as LibraryVersionComponent.VersionExtractor<Context>).extract(container.get(Context::class.java))
                return VersionInfo(libraryName, version)
            }
        }
    }
}
