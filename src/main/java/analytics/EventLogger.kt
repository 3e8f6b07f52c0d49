/*
 * Records analytics events in a Realm database, uploads them in batches, and separately stores a
 * location record fetched over HTTP. trackEvent captures the event name, the current userId, a
 * timestamp and a copy of the attributes. saveEvent, run on the shared scope, adds device, app and
 * network details and writes an Event. sendEvents reads up to 200 stored events, converts and
 * encodes them, and posts them through transport. It deletes those same events only when the
 * server confirms receipt, and any failure holds off further sends for ten minutes. scope,
 * transport and platformInformation are lateinit and must be initialized before any method that
 * reads them runs.
 */
package analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import calendar.CalendarItemStyle
import com.bumptech.glide.c_2
import com.pelnetec.talnenia.analytics.AppInfo
import com.pelnetec.talnenia.analytics.DeviceInfo
import com.pelnetec.talnenia.analytics.Event
import com.pelnetec.talnenia.analytics.EventAttribute
import com.pelnetec.talnenia.analytics.NetworkInfo
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.realm.kotlin.Realm
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import logging.LogUtils
import app.core3.AppComponent
import app.tts4.SdkInitializer
import app.util2.ComposeUtils

/**
 * Central service for logging analytics events, persisting them to local storage (via Realm),
 * sending them in batches to an analytics backend, and updating the user's location information.
 *
 * Events are stored locally first; sending them is a separate step that removes them from
 * local storage only after the server has accepted them.
 */
object EventLogger {
    private const val TAG = "EventLogger"

    private lateinit var config: EventLoggerConfig
    /**
     * Passed with every postEvents call. It stays empty unless something assigns it.
     */
    private var apiKey: String = ""
    /**
     * Read once per trackEvent call, so only events tracked after it changes carry a new value.
     */
    private var userId: String = ""
    /**
     * When null, sendEvents finds zero events and returns, saveEvent logs an error, and
     * updateLocationInfo writes nothing but still logs success.
     */
    private var realm: Realm? = null
    private var initialized = false
    /**
     * Only failed attempts set this, never successes. Because it starts at 0, the first call is
     * never throttled, and after a success the next call can run immediately.
     */
    private var lastSendAttemptMillis: Long = 0

    private lateinit var scope: CoroutineScope
    /**
     * Coroutines launched on this run on at most one thread at a time, but they can still
     * interleave at suspension points such as the HTTP calls.
     */
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Supplies the Android context used for the settings, package, connectivity and telephony
     * lookups in saveEvent.
     */
    private lateinit var platformInformation: TransportBuilder

    private lateinit var transport: CalendarItemStyle

    /**
     * Sends a POST request to the analytics backend with a batch of event data.
     */
    suspend fun sendEvents() {
        LogUtils.d("Preparing to send events.", tag = TAG)
        val now = Clock.System.now().toEpochMilliseconds()

        // Enforce 10-minute minimum retry interval
        if (now - lastSendAttemptMillis < 10 * 60 * 1000L) {
            LogUtils.d("Retry interval has not yet passed. Skipping sendEvents call.", tag = TAG)
            return
        }

        // This count is only logged. The batch below is capped separately.
        val totalCount = realm?.query<Event>("TRUEPREDICATE")?.count()?.find() ?: 0L
        LogUtils.d("Total events in local storage before sending: $totalCount", tag = TAG)

        // The query has no sort, so which 200 events form the batch is not fixed by this code.
        val events = realm?.query<Event>("TRUEPREDICATE")?.limit(200)?.find()?.toList() ?: emptyList()

        if (events.isEmpty()) {
            LogUtils.d("No events to send.", tag = TAG)
            return
        }

        try {
            // Indexing the first element is safe because the empty case has already returned.
            val eventRequests = events.map { c_2.E(it) }
            // The first request's bundleID goes in with the whole batch's JSON text, so the batch
            // is assumed to share one bundle ID.
            val payload = ComposeUtils.computeHexHash(
                eventRequests[0].bundleID,
                Json.encodeToString(ListSerializer(EventRequest.serializer()), eventRequests),
            )

            LogUtils.d("Sending up to 200 events to server.", tag = TAG)
            val res: HttpResponse = transport.postEvents(apiKey, payload)
            // A 200 HTTP status alone is not enough; the body's errno must also equal 200.
            if (res.status.value == 200) {
                val response = res.body<JsonObject>()
                val errno = response["errno"]?.jsonPrimitive?.intOrNull
                val msg = response["msg"]?.jsonPrimitive?.contentOrNull

                // The server confirms acceptance with errno 200 in the response body
                if (errno == 200) {
                    // Success — delete sent events
                    LogUtils.d("Events sent successfully. Deleting from Realm.", tag = TAG)

                    // Deleting by these captured IDs removes only what was sent, so events saved
                    // while the request was in flight stay for the next batch.
                    val eventIds = events.map { it.id }
                    LogUtils.v("Events to delete: ${eventIds.size} - IDs: $eventIds", tag = TAG)

                    realm?.let { realmInstance ->
                        realmInstance.write {
                            delete(
                                query<Event>("id IN $0", eventIds)
                            )
                        }
                    }
                } else {
                    // A rejected body, a non-200 status and an exception all start the ten-minute
                    // hold-off, and each leaves the events stored for a later attempt.
                    lastSendAttemptMillis = now
                    LogUtils.e("Error sending events: errno = $errno, msg = $msg", tag = TAG)
                }
            } else {
                lastSendAttemptMillis = now
                LogUtils.e("Error: Unexpected HTTP status code: ${res.status.value}", tag = TAG)
            }
        } catch (e: Exception) {
            lastSendAttemptMillis = now
            LogUtils.e("Network error sending events: ${e.message}", tag = TAG)
            e.printStackTrace()
        }
    }

    /**
     * Tracks a specific event.
     *
     * This method creates the event data and launches a background coroutine that saves it
     * to local storage as an [Event].
     *
     * @param eventName The name of the event.
     * @param eventAttributes A map of attributes associated with the event.
     */
    fun trackEvent(
        eventName: String,
        eventAttributes: Map<String, String>,
    ) {
        // toMutableMap copies the attributes, so later changes to the caller's map do not reach
        // the saved event.
        val data = AppComponent(
            first = eventName,
            second = userId,
            third = Instant.fromEpochMilliseconds(Clock.System.now().toEpochMilliseconds()).toString(),
            fourth = eventAttributes.toMutableMap(),
        )
        // This catches failures from reading scope or from launch itself, not failures inside
        // saveEvent, which handles its own.
        try {
            // This uses the scope's own context, not the single-threaded dispatcher that the other
            // launch methods use.
            scope.launch {
                saveEvent(data)
            }
        } catch (e: Exception) {
            LogUtils.e("logEvent launch failed: ${e.message}", tag = TAG)
            e.printStackTrace()
        }
    }

    /**
     * Launches a coroutine to update the user's location information in the background.
     */
    fun launchUpdateLocation() {
        scope.launch(dispatcher) { updateLocationInfo() }
    }

    /**
     * Launches a coroutine to send the locally stored events in the background.
     */
    fun launchSendEvents() {
        scope.launch(dispatcher) { sendEvents() }
    }

    /**
     * Updates the user's location information by fetching it from an external API (ipinfo.io)
     * and saving it to local storage via Realm.
     */
    private suspend fun updateLocationInfo() {
        try {
            val sdk = SdkInitializer.requireSdk()
            // When the request API is disabled, the method returns without any network call or
            // write.
            val result: HttpResponse? = if (!sdk.config.requestApi.isDisabled) {
                sdk.httpClient.get("https://ipinfo.io/json")
            } else {
                null
            }
            if (result == null) {
                return
            }
            val ipInfo = result.body<IpInfo>()
            val location = c_2.F(ipInfo)

            realm?.write {
                // With UpdatePolicy.ALL, an existing object with the same primary key is
                // overwritten instead of causing a duplicate-key error.
                copyToRealm(location, UpdatePolicy.ALL)
            }
            LogUtils.v("Location information updated successfully.", tag = TAG)
        } catch (e: Exception) {
            LogUtils.e("Error fetching/updating location information: ${e.message}", tag = TAG)
            e.printStackTrace()
        }
    }

    /**
     * Saves an [Event] object to the local Realm database.
     *
     * @param data The [AppComponent] data to save.
     */
    private suspend fun saveEvent(data: AppComponent) {
        val event = Event().apply {
            // A fresh random ID per event lets sendEvents delete exactly the events it sent.
            id = UUID.randomUUID().toString()
            eventAttributes = realmListOf<EventAttribute>().apply {
                data.fourth.forEach { (key, value) ->
                    add(
                        EventAttribute().apply {
                            this.key = key
                            this.value = value
                        },
                    )
                }
            }

            timestamp = data.third
            userId = data.second
            eventName = data.first
            deviceInfo = DeviceInfo().apply {
                val deviceLocale = Locale.getDefault()
                // If ANDROID_ID is null, a new random UUID is used, and it applies only to this
                // one event.
                val deviceName = Settings.Secure.getString(
                    /* resolver = */ platformInformation.context.contentResolver,
                    /* name = */ Settings.Secure.ANDROID_ID,
                ) ?: UUID.randomUUID().toString()
                deviceId = deviceName
                localeCode = deviceLocale.toString()
                localeCountry = deviceLocale.country
                localeLanguage = deviceLocale.language
                make = Build.MANUFACTURER
                model = Build.MODEL
                platformName = "Android"
                platformVersion = Build.VERSION.RELEASE
                timezone = TimeZone.getDefault().id
            }
            appInfo = platformInformation.context.run {
                // This call sits outside the try below, so a failure here is not caught by
                // saveEvent's handler.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val versionName = packageInfo.versionName ?: "Unknown"
                AppInfo().apply {
                    appVersion = versionName
                    bundleId = packageName
                    sdkVersion = "1.0.0"
                }
            }
            networkInfo = (platformInformation.context.getSystemService(
                Context.CONNECTIVITY_SERVICE,
            ) as ConnectivityManager).run {
                val activeNetwork = activeNetwork
                val caps = getNetworkCapabilities(activeNetwork)
                // Wi-Fi is checked first, so a network reporting both transports is recorded as
                // Wi-Fi. With no active network the capabilities are null and the type is an empty
                // string.
                val type = when {
                    caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "Wi-Fi"
                    caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "Cellular"
                    else -> ""
                }
                val telephonyManager =
                    platformInformation.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val carrierName = telephonyManager.networkOperatorName ?: ""
                NetworkInfo().apply {
                    networkType = type
                    carrier = carrierName
                }
            }
        }
        // Only the write is guarded. A failed write is logged and the event is lost, with no
        // retry.
        try {
            val realm = realm
                ?: throw IllegalStateException("Realm instance is not available.")
            realm.write {
                copyToRealm(event)
            }
        } catch (e: Exception) {
            LogUtils.e("Error logging event: ${e.message}", tag = TAG)
            e.printStackTrace()
        }
    }
}
