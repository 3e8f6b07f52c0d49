package app.shelf

import com.pelnetec.talnenia.analytics.AppInfo
import com.pelnetec.talnenia.analytics.DeviceInfo
import com.pelnetec.talnenia.analytics.Event
import com.pelnetec.talnenia.analytics.EventAttribute
import com.pelnetec.talnenia.analytics.IpLocationInfo
import com.pelnetec.talnenia.analytics.NetworkInfo
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import database.LocalDatabase
import dispatch.NamedDispatcher
import eventlog.EventLogger
import java.util.concurrent.CancellationException
import app.logging.EventLogger as AppLog
import options.ConfigOptions
import requests.ShelfRequest
import schema.SchemaLookup
import schema.StoragePaths

/**
 * Stages of StartupCoroutine that nothing in the app builds (no StartupCoroutine(.., 5, ..) or
 * (.., 9, ..)); moved out unchanged: they need Realm's internals (schema lookup, Realm configuration,
 * its dispatchers and database) and classes that exist nowhere (ShelfRequest).
 */
private class StartupCoroutinePending(private val stage: Int) {
    suspend fun run(value: Int = 0): Any? = when (stage) {
        // Opens the analytics event database and starts the logger jobs.
        5 -> try {
            val classes = setOf(
                Event::class,
                EventAttribute::class,
                DeviceInfo::class,
                AppInfo::class,
                IpLocationInfo::class,
                NetworkInfo::class
            )
            // Every model class must resolve to a companion before the database opens. A missing
            // one throws IllegalArgumentException, which the generic catch below logs instead of
            // propagating.
            for (mapping in classes) {
                requireNotNull(SchemaLookup.companionOf(mapping)) { "Only subclasses of RealmObject and EmbeddedRealmObject are allowed in the schema. Found: " + mapping.qualifiedName + ". If " + mapping.qualifiedName + " is a valid subclass: This class has not been modified by the Realm Compiler Plugin. Has the Realm Gradle Plugin been applied to the project with this model class?" }
            }
            val directory = StoragePaths.defaultDirectory()
            val options = ConfigOptions()
            options.label = ""
            val notifierDispatcher = NamedDispatcher("notifier-" + "default.realm", 0)
            val writerDispatcher = NamedDispatcher("writer-" + "default.realm", 0)
            val config = DownloadCallbacks(directory, "default.realm", classes, Long.MAX_VALUE, notifierDispatcher, writerDispatcher, 1L, true, options)

            // initialized is set only after the database has opened and been assigned. If opening
            // throws, the flag stays unset and no logger jobs start.
            EventLogger.realm = LocalDatabase(config)
            AppLog.info("Realm opened successfully.", "EventLogger")
            EventLogger.initialized = true

            EventLogger.launchSendEvents()
            EventLogger.launchUpdateLocation()
            EventLogger.updateLocationInfo().let {}
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.error("Error initializing Realm: ${e.message}", "EventLogger")
            e.printStackTrace()
        }

        // Builds the request and then always fails with a NullPointerException.
        9 -> {
            ShelfRequest(null, null)
            throw NullPointerException()
        }
        else -> value > 0
    }
}
