/*
 * Supplies default values for many small framework interfaces from one class: a scheduling config,
 * a retry policy, a silent logger, an analytics connector and typed configuration values. Most
 * overrides either do nothing or pass their argument back. The `type` field is read only by
 * `supply()`, where it picks which stored value is returned. The companion object holds one shared
 * instance for each type number. It also has static helpers that build a download session, parse
 * JSON link arrays into `Link` lists, and check a file's download status for the current user.
 */
package io.sentry.hints

import app.holder.Envelope
import app.reporting.FlagProvider
import app.analytics.DependencyContainer
import android.graphics.Bitmap
import app.ui.SessionTask
import app.callbacks3.JobFlag
import app.callbacks3.PriorityConfig
import app.callbacks3.SchedulingConfig
import app.drm.migration.DownloadContext
import media.source.ResetCallback
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.h9_2
import com.google.android.gms.internal.measurement.i7_2
import com.google.android.gms.internal.measurement.i9
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.j9_2
import com.google.android.gms.internal.measurement.k7_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.u8_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.pelnetec.talnenia.tools.download.DownloadKey
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadOutcome
import com.pelnetec.talnenia.tools.download.DownloadSession
import com.pelnetec.talnenia.tools.download.DownloadStatus
import com.pelnetec.talnenia.tools.download.ReadyState
import cw.PolicyLimits
import eh.PolicyFlags
import eh.PolicyParser
import eh.RetryPolicy
import gv.ObjectHolder
import direction.Href
import direction.Link
import direction.Properties
import direction.UrlTemplate
import io.sentry.DataCategory
import io.sentry.SentryEnvelopeItem
import io.sentry.clientreport.DiscardReason
import io.sentry.clientreport.IClientReportRecorder
import io.sentry.config.WarningReporter
import java.util.Arrays
import java.util.Collections
import app.tts4.AppSdk
import app.support.Urls
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.ILoggerFactory
import org.slf4j.Logger as AppLogger
import qb.BitmapCallback
import app.configcache.FlagRegistry
import app.configcache.FlagSupplier
import qg.InstanceFactory
import s10.SilentLogger
import sc.Priority
import entity.store.serializers.LicenseType
import tt.JsonUtils
import wa.LoadSource
import wg.TimeSource
import kotlin.collections.emptyList
import ws.EmptyMaps
import ws.ListUtils
import xc.ValueFactory

/**
 * `type` is fixed at construction and matters only to `supply()`; every other override behaves the
 * same whatever its value.
 */
class FlagValueProvider(@JvmField val type: Int) : ValueFactory, ObjectHolder, ResetCallback, PolicyParser, IClientReportRecorder, InstanceFactory, BitmapCallback, FlagSupplier, ILoggerFactory {

    /**
     * The name is ignored, so every caller gets the same `SilentLogger.INSTANCE`.
     */
    override fun getLogger(name: String?): AppLogger {
        return SilentLogger.INSTANCE
    }

    /**
     * Lost events are dropped without being counted; the overload with a count below does the
     * same.
     */
    override fun recordLostEvent(reason: DiscardReason?, category: DataCategory?) {}

    /**
     * Returns the same envelope unchanged, so nothing is added to it; a null envelope comes back
     * as null.
     */
    override fun attachReportToEnvelope(envelope: Envelope?): Envelope? {
        return envelope
    }

    /**
     * Delegates to `createRetryPolicy`, passing on the time source.
     */
    override fun createPolicyFromJson(timeSource: TimeSource?, json: JSONObject?): RetryPolicy {
        return createRetryPolicy(timeSource)
    }

    override fun onEvent(value: Any?) {}

    override fun onReset() {}

    // Default scheduling: delay and maximum delay per priority, plus job flags.
    override fun get(): Any {
        // `provider` is handed to the `SchedulingConfig` together with the per-priority map built
        // below.
        val provider = FlagProvider(6)
        val map = HashMap<Priority, PriorityConfig>()
        val set: Set<JobFlag> = Collections.emptySet()
        if (set == null) {
            throw NullPointerException("Null flags")
        }
        // DEFAULT and HIGHEST share the same empty flag set and the same second value; HIGHEST's
        // first value is 1000 against DEFAULT's 30000.
        map.put(Priority.DEFAULT, PriorityConfig(30000L, 86400000L, set))
        if (set == null) {
            throw NullPointerException("Null flags")
        }
        map.put(Priority.HIGHEST, PriorityConfig(1000L, 86400000L, set))
        if (set == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW is the only priority tied to `DEVICE_IDLE`, and its two values are equal; the
        // set is wrapped unmodifiable.
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(JobFlag.DEVICE_IDLE)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        map.put(Priority.VERY_LOW, PriorityConfig(86400000L, 86400000L, idleFlags))
        // Only three distinct keys are put above, so this throws if `Priority` has any value
        // beyond those three; a new priority needs a matching `map.put` here.
        if (map.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return SchedulingConfig(provider, map)
    }

    override fun onBitmap(bitmap: Bitmap?, source: LoadSource?) {}

    override fun create(container: DependencyContainer?): Any {
        // Building the connector is left entirely to `AnalyticsConnectorRegistrar.zza` with the
        // given container.
        return AnalyticsConnectorRegistrar.zza(container)
    }

    override fun recordLostEnvelope(reason: DiscardReason?, envelope: Envelope?) {}

    override fun recordLostEvent(reason: DiscardReason?, category: DataCategory?, count: Long) {}

    suspend fun executeTask(name: String?, licenseType: LicenseType?, session: DownloadSession): Any {
        // The task is built around the same session it runs on, with a null fourth argument and 3
        // as the last argument.
        val outcome: DownloadOutcome = session.runTask(SessionTask(session, name, licenseType, null, 3))
        // A `ReadyState` result is rewrapped with the session through `ReadyState.withSession`;
        // any other outcome is returned as it is.
        if (outcome is ReadyState) {
            return ReadyState.withSession(outcome, session)
        }
        return outcome
    }

    override fun recordLostEnvelopeItem(reason: DiscardReason?, item: SentryEnvelopeItem?) {}

    // Reads the flag value selected by type.
    override fun supply(): Any {
        // Types 17 to 26 each read one value; any other type, including 15 and 27 from the
        // companion, takes the `else` branch. A cast throws `ClassCastException` if the stored
        // value has another type.
        when (type) {
            17 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return h7_2.b.b() as Long
            }

            // `toInt()` keeps only the low 32 bits, so a stored Long of 5000000000 would come back
            // as 705032704.
            18 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return (h7_2.r.b() as Long).toInt()
            }

            19 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return (h7_2.P.b() as Long).toInt()
            }

            20 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return h7_2.i.b() as Long
            }

            21 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return (h7_2.o.b() as Long).toInt()
            }

            22 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return (h7_2.s.b() as Long).toInt()
            }

            // This is the only branch that returns a String.
            23 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return h7_2.a0.b() as String
            }

            24 -> {
                FlagRegistry.flags
                f7_2.b.get()
                return (h7_2.v.b() as Long).toInt()
            }

            // Type 25 reads through `i7_2` and `k7_2` instead of the `f7_2` and `h7_2` pair used
            // by 17 to 24.
            25 -> {
                FlagRegistry.flags
                i7_2.b.a.a as j7_2
                return (k7_2.a.b() as Long).toInt()
            }

            // Type 26 returns a Boolean, like the `else` branch, but from a different source.
            26 -> {
                FlagRegistry.flags
                s8.b.get()
                return u8_2.e.b() as Boolean
            }

            else -> {
                h9_2.b.a.a as i9
                val booleanValue = j9_2.a.b() as Boolean
                return booleanValue
            }
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: FlagValueProvider? = null

        /**
         * There is one preallocated instance per type number, so callers can share these instead
         * of constructing new ones.
         */
        @JvmField
        val flagProvider15: FlagValueProvider = FlagValueProvider(15)
        @JvmField
        val flagProvider17: FlagValueProvider = FlagValueProvider(17)
        @JvmField
        val flagProvider18: FlagValueProvider = FlagValueProvider(18)
        @JvmField
        val flagProvider19: FlagValueProvider = FlagValueProvider(19)
        @JvmField
        val flagProvider20: FlagValueProvider = FlagValueProvider(20)
        @JvmField
        val flagProvider21: FlagValueProvider = FlagValueProvider(21)
        @JvmField
        val flagProvider22: FlagValueProvider = FlagValueProvider(22)
        @JvmField
        val flagProvider23: FlagValueProvider = FlagValueProvider(23)
        @JvmField
        val flagProvider24: FlagValueProvider = FlagValueProvider(24)
        @JvmField
        val flagProvider25: FlagValueProvider = FlagValueProvider(25)
        @JvmField
        val flagProvider26: FlagValueProvider = FlagValueProvider(26)
        @JvmField
        val flagProvider27: FlagValueProvider = FlagValueProvider(27)

        @JvmStatic
        fun createDownloadSession(): DownloadSession {
            // The repository, account and API client come from `AppSdk` at call time, so each call
            // reflects the account that is current at that moment.
            val repository = AppSdk.getRepository()
            val account = repository.session.currentAccount()
            val userId = account.userId
            val apiClient = AppSdk.getApiClient()
            val downloadApi = apiClient.downloadApi
            val request = downloadApi.buildRequest("", "full", "", null)
            // The session is constructed first; the repository, account and download API are then
            // assigned onto it before it is returned.
            val session = DownloadSession(userId, DownloadContext(account, request, apiClient, 28))
            require(userId == userId)
            session.repository = repository
            session.account = account
            session.downloadApi = downloadApi
            return session
        }

        @JvmStatic
        fun currentUserId(): String {
            // The user is looked up through the user DAO on every call. A missing user, or a user
            // with a null id, falls back to an empty string.
            val user = AppSdk.getRepository().database.userDao.currentUser()
            val userId = user?.userId
            return userId ?: ""
        }

        @JvmStatic
        fun createRetryPolicy(timeSource: TimeSource?): RetryPolicy {
            // `timeSource` is not read. Only `expiresAt` varies between calls: it is the current
            // wall-clock time in milliseconds plus 3600000, which is one hour later.
            val limits = PolicyLimits(8, 1)
            val flags = PolicyFlags(true, false, false)
            val expiresAt = System.currentTimeMillis() + 3600000
            return RetryPolicy(expiresAt, limits, flags, 10.0, 1.2, 60)
        }

        // Entries that are not objects or have no usable href are skipped.
        @JvmStatic
        @Throws(JSONException::class)
        fun parseLinks(array: JSONArray?, warnings: FlagProvider?): List<Link> {
            if (array == null) {
                return emptyList()
            }
            val list = ArrayList<Link>()
            val length = array.length()
            for (index in 0 until length) {
                val item = array.get(index)
                var link: Link? = null
                val json = item as? JSONObject
                if (json != null) {
                    val hrefString = JsonUtils.optNullableString(json, "href")
                    var href: Href?
                    if (hrefString == null) {
                        // A missing `href` is reported once and the entry is dropped.
                        if (warnings != null) {
                            WarningReporter.report(warnings, Link::class.java, "[href] is required", 8)
                        }
                        href = null
                    } else {
                        // A templated href is wrapped as a `UrlTemplate` without any URL
                        // validation.
                        if (json.optBoolean("templated", false)) {
                            href = Href(UrlTemplate(hrefString))
                        } else {
                            // The strict percent-encoded parse is tried first, and a lenient parse
                            // is used only when it fails. A string that only the lenient parse
                            // accepts yields a link and one warning; a string that both parses
                            // reject yields two warnings and no link.
                            var url = Urls.parseEncoded(hrefString)
                            if (url == null) {
                                if (warnings != null) {
                                    WarningReporter.report(warnings, Link::class.java, "[href] is not a valid percent-encoded URL", 8)
                                }
                                url = Urls.parseLenient(hrefString)
                            }
                            href = if (url != null) Href(url) else null
                        }
                        if (href == null && warnings != null) {
                            WarningReporter.report(warnings, Link::class.java, "[href] is not a valid URL or URL template", 8)
                        }
                    }
                    if (href != null) {
                        val typeString = JsonUtils.optNullableString(json, "type")
                        // `b4_2.x` is called only when a `type` string is present; otherwise the
                        // media type stays null.
                        val mediaType = if (typeString != null) b4_2.x(typeString) else null
                        val title = JsonUtils.optNullableString(json, "title")
                        val rels = ListUtils.toSet(JsonUtils.optStringList(json, "rel", false))
                        val propertiesJson = json.optJSONObject("properties")
                        // When `properties` is absent or is not an object, `optJSONObject` returns
                        // null and `EmptyMaps` is used instead.
                        val properties = Properties(if (propertiesJson != null) JsonUtils.toMap(propertiesJson) else EmptyMaps)
                        val height = JsonUtils.optNullableInt(json, "height", 6)
                        val width = JsonUtils.optNullableInt(json, "width", 6)
                        val bitrate = JsonUtils.optNullableDouble(json, "bitrate", 6)
                        val duration = JsonUtils.optNullableDouble(json, "duration", 6)
                        val languages = JsonUtils.optStringList(json, "language", false)
                        // Nested `alternate` and `children` arrays are parsed by recursion with
                        // null warnings, so problems inside them are never reported; recursion
                        // depth follows the nesting of the JSON.
                        val alternates = parseLinks(json.optJSONArray("alternate"), null)
                        val children = parseLinks(json.optJSONArray("children"), null)
                        link = Link(href, mediaType, title, rels, properties, height, width, bitrate, duration, languages, alternates, children)
                    }
                }
                // Entries that produced no link are skipped here, so the list holds only entries
                // with a valid href.
                if (link != null) {
                    list.add(link)
                }
            }
            return list
        }

        @JvmStatic
        fun isPreparing(fileId: String): Boolean {
            // The key combines the current user id with `fileId`, and the check reads the flow's
            // current map once. A key absent from the map gives null, so the result is false; it
            // is true only for `PREPARING`.
            return DownloadManager.instance.statusFlow.value[DownloadKey(currentUserId(), fileId)] == DownloadStatus.PREPARING
        }

        @JvmStatic
        fun toCharSequence(value: Any): CharSequence {
            // A `CharSequence` is returned as the same object; anything else is converted with
            // `toString()`.
            if (value is CharSequence) {
                return value
            }
            return value.toString()
        }
    }
}
