package app.shelf

import app.sync.ShelfAction as ShelfCallback
import com.pelnetec.talnenia.analytics.AppInfo
import com.pelnetec.talnenia.analytics.DeviceInfo
import com.pelnetec.talnenia.analytics.Event
import com.pelnetec.talnenia.analytics.EventAttribute
import com.pelnetec.talnenia.analytics.IpLocationInfo
import com.pelnetec.talnenia.analytics.NetworkInfo
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda
import database.LocalDatabase
import dispatch.NamedDispatcher
import app.diagnostics2.EventSink
import eventlog.EventLogger
import events.NotesSyncedEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.EventLogger as AppLog
import options.ConfigOptions
import requests.ShelfRequest
import schema.SchemaLookup
import schema.StoragePaths
import app.tts4.SdkInitializer
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine

class StartupCoroutine(
    private val stage: Int
) {
    @Suppress("SpellCheckingInspection")
    suspend fun run(value: Int = 0): Any? = when (stage) {
        0 -> ShelfBookOpener.instance.runGuarded(ReadiumTaskLambda(1, 3, null), ShelfCallback(16)).let {}
        1 -> {
            val shelfSync = SdkInitializer.requireSdk().shelfSync
            shelfSync.runSyncRequest(SyncType.SYNC_LEGACY_TRIAL_SHELF_BOOKS_MISSING_CATEGORY, null, WidgetSyncCoroutine(6, null, shelfSync)).let {}
        }
        2 -> SdkInitializer.requireSdk().shelfSync.syncShelfList().let {}
        // Runs stage 2 on the IO dispatcher and suspends until it finishes.
        3 -> withContext(Dispatchers.IO) { StartupCoroutine(2).run() }.let {}
        4 -> SdkInitializer.requireSdk().shelfSync.syncShelfList()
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

        // Stages 6, 7 and 8 run the same steps. NotesSyncedEvent is posted only after syncNoteData
        // returns, so no event is posted when the sync throws.
        6 -> {
            SdkInitializer.requireSdk().shelfSync.syncNoteData()
            EventSink.instance().post(NotesSyncedEvent())
        }

        7 -> {
            SdkInitializer.requireSdk().shelfSync.syncNoteData()
            EventSink.instance().post(NotesSyncedEvent())
        }

        8 -> {
            SdkInitializer.requireSdk().shelfSync.syncNoteData()
            EventSink.instance().post(NotesSyncedEvent())
        }

        // Builds the request and then always fails with a NullPointerException.
        9 -> {
            ShelfRequest(null, null)
            throw NullPointerException()
        }
        else -> value > 0
    }
}
