package app.epub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.o7_2
import com.google.android.gms.internal.measurement.p7_2
import com.google.android.gms.internal.measurement.q7_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.u7_2
import com.google.android.gms.internal.measurement.u8_2
import com.google.android.gms.internal.measurement.v7_2
import com.google.android.gms.internal.measurement.w7_2
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import io.sentry.SentryLevel
import io.sentry.ILogger as p0_2
import io.sentry.android.sqlite.g_2
import androidx.lifecycle.u_2
import app.archive.ArchiveReadError
import app.archive.ContentReadError
import app.archive.UnrecognizedContent
import app.archive.UnsupportedFormatError
import app.result.ResultCause
import app.result.ResultFailure
import app.result.ResultSuccess
import app.settings.FeatureFlags
import app.settings.SettingsData
import app.settings.SettingsParser
import app.support.ValueProvider
import home.HomeTab
import clock.TimeSource
import data.Container
import data.DataSource
import data.DecodeError
import data.ReadFailureException
import database.OpenHelperCallback
import direction.AccessibilityLevel
import direction.HighlightText
import direction.Locator
import direction.LocatorLocations
import errors.ThrowableUtils
import extensions.JsonExtensions
import extensions.TypeHierarchy
import factory.ObjectFactory
import format.Format
import format.FormatSpecification
import functions.Action
import graph.NeighborSource
import host.HostContext
import logging.OpenHelper
import logging.OpenHelperConfig
import logging.OpenHelperFactory
import measurement.FlagDefinitions
import measurement.FlagSupplier
import media.source.DataSourceSetter
import menu.MenuCallback
import menu.MenuHolder
import navigation.BackStackEntry
import navigation.Destination
import navigation.StoreProvider
import remote.RemoteResource
import session.SessionConfig
import sqlite.DefaultOpenHelper
import types.TypeNode
import url.UrlParser
import zip.FullEntryReader
import zip.StreamEntryReader
import java.lang.reflect.Field
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/** Members of AppHelper that nothing in the app calls (no caller of these members or flag fields, no instance used as these interface types); moved out unchanged: they need Play services measurement, Readium, AndroidX navigation/sqlite and Firebase settings internals, or classes that exist nowhere. */
// Old class header: class AppHelper(val kind: Int) : MenuCallback, NeighborSource, ObjectFactory, SettingsParser, OpenHelperFactory, DataSourceSetter, ValueProvider, FlagSupplier, Action
private class AppHelperPending(val kind: Int) {

    /**
     * The node must be a TypeNode, or the cast throws.
     */
    fun neighbors(node: Any?): Iterable<*>? =
        TypeHierarchy.supertypes.get(node as TypeNode) as Iterable<*>?

    fun onMenuClosed(menu: MenuHolder, allMenusAreClosing: Boolean) {
    }

    fun onSubMenuOpened(subMenu: MenuHolder): Boolean = false

    /**
     * The config fields are passed through unchanged, including the no-backup and
     * data-loss-on-recovery switches.
     */
    fun create(config: OpenHelperConfig): OpenHelper =
        g_2.b(
            DefaultOpenHelper(
                config.context as Context?,
                config.name as String?,
                config.callback as OpenHelperCallback?,
                config.useNoBackupDirectory,
                config.allowDataLossOnRecovery
            )
        )

    /**
     * Returns a new empty list on each call, so callers never share one.
     */
    fun create(): Any = ArrayList<Any?>()

    fun setDataSource(retriever: MediaMetadataRetriever, data: Any?) {
        // Any data that is not an AssetFileDescriptor throws ClassCastException here.
        val descriptor = data as AssetFileDescriptor
        // Offset and length limit the retriever to the descriptor's slice of the file, not the
        // whole underlying file.
        retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    @Throws(JSONException::class)
    fun parse(timeSource: TimeSource, json: JSONObject): SettingsData {
        // The version is read, but it does not affect the result.
        json.optInt("settings_version", 0)
        val cacheDuration = json.optInt("cache_duration", 3600)
        val uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val backoffStepSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionConfig = if (json.has("session")) {
            val maxCustomExceptionEvents = json.getJSONObject("session").optInt("max_custom_exception_events", 8)
            SessionConfig(maxCustomExceptionEvents, 1)
        } else {
            // With no "session" object, an empty JSONObject supplies the defaults, giving a limit
            // of 8.
            val maxCustomExceptionEvents = JSONObject().optInt("max_custom_exception_events", 8)
            SessionConfig(maxCustomExceptionEvents, 1)
        }
        // A missing "features" object makes getJSONObject throw JSONException, which is what the
        // @Throws declares. Every other key has a default.
        val features = json.getJSONObject("features")
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val collectBuildIds = features.optBoolean("collect_build_ids", false)
        val featureFlags = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        // Without an explicit expiry the settings stay valid for the cache duration (in seconds).
        val expiresAt = if (json.has("expires_at")) {
            // optLong without a fallback yields 0 when the value is not a number, so such settings
            // count as already expired.
            json.optLong("expires_at")
        } else {
            // The cache duration is in seconds. The 1000L makes the product a Long, so large
            // durations cannot overflow Int; 3600 gives now plus 3,600,000 ms.
            cacheDuration * 1000L + System.currentTimeMillis()
        }
        return SettingsData(expiresAt, sessionConfig, featureFlags, uploadRate, backoffBase, backoffStepSeconds)
    }

    /**
     * Formats without the ARCHIVE specification fail at once with UnsupportedFormatError, before
     * any reading. Only a RemoteResource gives a source URL to the reader; every other source
     * passes null.
     */
    suspend fun openArchive(format: Format, source: DataSource): Any {
        if (!format.specifications.contains(FormatSpecification.ARCHIVE)) {
            return ResultFailure(UnsupportedFormatError(format))
        }
        return try {
            val entryReader = FullEntryReader
            val sourceUrl = (source as? RemoteResource)?.sourceUrl()
            val container = withContext(Dispatchers.IO) {
                entryReader.read(source, sourceUrl)
            }
            // A failed cast here throws inside the try, so an unexpected result is reported as a
            // decode error rather than escaping.
            ResultSuccess(container as Container)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Read failures keep their own error, anything else is reported as a decoding error.
            val readFailure = ThrowableUtils.findReadFailure(e) as ReadFailureException?
            val error = if (readFailure != null) {
                ArchiveReadError(readFailure.error)
            } else {
                ArchiveReadError(DecodeError(ResultCause(e)))
            }
            ResultFailure(error)
        }
    }

    /**
     * Unlike openArchive there is no format check. Any failure that is not a read failure is
     * reported as UnrecognizedContent, and the cause is dropped.
     */
    suspend fun openContainer(source: DataSource): Any {
        return try {
            val entryReader = StreamEntryReader
            val container = withContext(Dispatchers.IO) {
                entryReader.read(source, null)
            }
            ResultSuccess(container as Container)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val readFailure = ThrowableUtils.findReadFailure(e) as ReadFailureException?
            if (readFailure != null) {
                ResultFailure(ContentReadError(readFailure.error))
            } else {
                ResultFailure(UnrecognizedContent)
            }
        }
    }

    // Each instance reads the measurement flag selected by its kind.
    fun supply(): Any? = when (kind) {
        // Kinds 17 to 25 each have their own branch. Kind 26, used by FOURTH_BOOLEAN_FLAG, and any
        // other kind fall to the last branch.
        17 -> {
            val flags = FlagDefinitions.all
            s8.b.get()
            u8_2.c.b() as Boolean
        }
        18 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            h7_2.u0.b() as String?
        }
        // The stored Long is narrowed with toInt, so a value outside the Int range wraps instead
        // of failing. The same applies to kinds 21 and 22.
        19 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            (h7_2.O.b() as Long).toInt()
        }
        20 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            h7_2.z.b() as Long
        }
        21 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            (h7_2.t.b() as Long).toInt()
        }
        22 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            (h7_2.u.b() as Long).toInt()
        }
        23 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            h7_2.j.b() as Long
        }
        24 -> {
            val flags = FlagDefinitions.all
            f7_2.b.get()
            h7_2.c.b() as Boolean
        }
        25 -> {
            val flags = FlagDefinitions.all
            val flagSource = u7_2.b.a.a as v7_2
            w7_2.a.b() as Boolean
        }
        else -> {
            val flags = FlagDefinitions.all
            val flagSource = o7_2.b.a.a as p7_2
            q7_2.b.b() as Boolean
        }
    }

    companion object {
        @JvmField
        val BOOLEAN_FLAG = AppHelper(17)
        @JvmField
        val STRING_FLAG = AppHelper(18)
        @JvmField
        val INT_FLAG = AppHelper(19)
        @JvmField
        val LONG_FLAG = AppHelper(20)
        @JvmField
        val SECOND_INT_FLAG = AppHelper(21)
        @JvmField
        val THIRD_INT_FLAG = AppHelper(22)
        @JvmField
        val SECOND_LONG_FLAG = AppHelper(23)
        @JvmField
        val SECOND_BOOLEAN_FLAG = AppHelper(24)
        @JvmField
        val THIRD_BOOLEAN_FLAG = AppHelper(25)
        @JvmField
        val FOURTH_BOOLEAN_FLAG = AppHelper(26)

        /**
         * Matching is exact and case-sensitive. The http and https forms, with or without www, map
         * to the same level. Null or any other string gives null.
         */
        @JvmStatic
        fun parseAccessibilityLevel(value: String?): AccessibilityLevel? = when (value) {
            in listOf(
                "http://idpf.org/epub/a11y/accessibility-20170105.html#wcag-a",
                "http://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-a",
                "https://idpf.org/epub/a11y/accessibility-20170105.html#wcag-a",
                "https://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-a"
            ) -> AccessibilityLevel.WCAG_A
            in listOf(
                "http://idpf.org/epub/a11y/accessibility-20170105.html#wcag-aa",
                "http://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-aa",
                "https://idpf.org/epub/a11y/accessibility-20170105.html#wcag-aa",
                "https://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-aa"
            ) -> AccessibilityLevel.WCAG_AA
            in listOf(
                "http://idpf.org/epub/a11y/accessibility-20170105.html#wcag-aaa",
                "http://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-aaa",
                "https://idpf.org/epub/a11y/accessibility-20170105.html#wcag-aaa",
                "https://www.idpf.org/epub/a11y/accessibility-20170105.html#wcag-aaa"
            ) -> AccessibilityLevel.WCAG_AAA
            "EPUB Accessibility 1.1 - WCAG 2.0 Level A" -> AccessibilityLevel.WCAG20_A
            "EPUB Accessibility 1.1 - WCAG 2.0 Level AA" -> AccessibilityLevel.WCAG20_AA
            "EPUB Accessibility 1.1 - WCAG 2.0 Level AAA" -> AccessibilityLevel.WCAG20_AAA
            "EPUB Accessibility 1.1 - WCAG 2.1 Level A" -> AccessibilityLevel.WCAG21_A
            "EPUB Accessibility 1.1 - WCAG 2.1 Level AA" -> AccessibilityLevel.WCAG21_AA
            "EPUB Accessibility 1.1 - WCAG 2.1 Level AAA" -> AccessibilityLevel.WCAG21_AAA
            "EPUB Accessibility 1.1 - WCAG 2.2 Level A" -> AccessibilityLevel.WCAG22_A
            "EPUB Accessibility 1.1 - WCAG 2.2 Level AA" -> AccessibilityLevel.WCAG22_AA
            "EPUB Accessibility 1.1 - WCAG 2.2 Level AAA" -> AccessibilityLevel.WCAG22_AAA
            else -> null
        }

        @JvmStatic
        fun createEntry(
            context: HostContext?,
            destination: Destination,
            arguments: Bundle?,
            hostLifecycleState: u_2,
            storeProvider: StoreProvider?
        ): BackStackEntry {
            // Each call draws a new random UUID, so two entries for the same destination and
            // arguments still have distinct ids.
            val id = UUID.randomUUID().toString()
            return BackStackEntry(context, destination, arguments, hostLifecycleState, storeProvider, id, null)
        }

    }
}
