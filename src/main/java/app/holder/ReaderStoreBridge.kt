package app.holder

import app.analytics.Profile as ProfileRequestContext
import app.analytics.StageKind as ProfileRequestStage
import app.analytics.TriggerKind as ProfileRequestTrigger
import analytics.ResultCountFields
import app.analytics.PageInfoFunction as ResultPageFields
import app.analytics.ListQuery as StoreFilter
import app.analytics.OnceReporter as TrackedEvent
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import entity.store.serializers.LicenseType as FileKind
import app.image.SdkConfig
import account.store.UserDbHelper as UserDatabase
import app.resource.ResourceDownloadInfo as ResourceFile
import io.sentry.ISpan
import io.sentry.Sentry
import io.sentry.SpanStatus
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.sqlite.SdkRepository
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.Method
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import app.library.BookNoteCountEntity as GetBookNoteCountEntity
import app.userdata.CursorRowMapper
import app.userdata.CursorMapper
import app.userdata.UserDataQuery
import com.pelnetec.talnenia.entity.DownloadDataEntity as ResourceRecord
import app.network.ConnectionMode as NetworkMode
import app.drm.network.NetworkBinding as NetworkObserverMethod
import app.network.NetworkType
import app.dispatch4.DispatchFunction as EntityStatement
import app.constants.Language as LanguageOption
import app.constants.DataStatus as ResourceState
import com.pelnetec.talnenia.constants.OrderField as SortOption
import app.sync3.ShelfRepository as BookDataStore
import app.sync3.DbAction as ResourceStatement
import androidx.room.EntityInsertionAdapter as PreferenceInsertAdapter
import androidx.room.RoomDatabase as DatabaseBase
import androidx.room.RoomSQLiteQuery as BoundQuery
import androidx.work.impl.model.Preference as PreferenceEntry
import app.diagnostics2.LogConfigHolder as ClockDefaults
import app.config.LogConfig as ClockSource
import app.diagnostics2.ReportType as EventKind
import app.diagnostics2.LogLevel2 as EventLevel
import app.diagnostics2.ResultKind as EventOutcome
import app.diagnostics2.EventSink as EventRecorder
import app.diagnostics2.LoggerHolder as RecorderDefaults
import app.diagnostics2.DelegatingEventLogger as RecorderWrapper
import app.dialog.DialogResultCallback as TraceSpan

/**
 * Every method casts `first` or `second` to a fixed type, so calling a method on an instance built
 * for another role throws ClassCastException before any work is done.
 */
class ReaderStoreBridge {

        companion object {
                @JvmStatic
                fun acquireFileLock(context: Context): ReaderStoreBridge? {
                        // Declared outside the try so the catch block can release and close
                        // whatever was obtained before the failure.
                        var lck: FileLock? = null
                        var ch: FileChannel? = null

                        try {
                                val file = File(context.filesDir, "generatefid.lock")
                                ch = RandomAccessFile(file, "rw").channel
                                // FileChannel.lock() blocks until no other process holds the lock
                                // on this file. It throws OverlappingFileLockException when this
                                // JVM already holds an overlapping lock on it.
                                lck = ch.lock()

                                // The channel goes in `first` and the lock in `second`, the layout
                                // releaseLock casts back.
                                return ReaderStoreBridge(ch, lck)
                        } catch (failure: Throwable) {
                                // Only I/O failures, errors and overlapping locks are ignored
                                if (failure !is IOException && failure !is Error &&
                                                failure !is OverlappingFileLockException
                                ) {
                                        // Runtime exceptions that are not listed, such as
                                        // SecurityException, reach the caller, and nothing
                                        // obtained so far is released.
                                        throw failure
                                }
                                SentryLogcatAdapter.e(
                                        "CrossProcessLock",
                                        "encountered error while creating and acquiring the lock, ignoring",
                                        failure
                                )
                                // Errors during cleanup are swallowed so the method still reaches
                                // its null return.
                                if (lck != null) {
                                        try {
                                                lck.release()
                                        } catch (releaseError: IOException) {}
                                }

                                if (ch != null) {
                                        try {
                                                ch.close()
                                        } catch (closeError: IOException) {}
                                }

                                // Null means no lock is held, and the caller must carry on without
                                // one.
                                return null
                        }
                }

                /** Fills in the default field builders selected by [tags] before starting the event. */
                @JvmStatic
                fun beginTrackedEventDefaults(
                        bridge: ReaderStoreBridge,
                        name: String,
                        endName: String,
                        startOnly: Function1<*, *>?,
                        echo: Function1<*, *>?,
                        tags: Int
                ): TrackedEvent? {
                        // Bit 4 of tags swaps startOnly for a no-op, and bit 8 does the same for
                        // echo. A builder whose bit is clear must be non-null, or `!!` throws
                        // NullPointerException. For example, startProfileRequestEvent passes null
                        // startOnly with tags 4, so startOnly becomes the no-op and its echo
                        // builder is kept.
                        return bridge.beginTrackedEvent(
                                name,
                                endName,
                                if ((tags and 4) != 0) ({ _: MutableMap<String, Any?> -> }) else startOnly!!,
                                if ((tags and 8) != 0) ({ _: MutableMap<String, Any?> -> }) else echo!!
                        )
                }

                /**
                 * True while the database file still has free pages (PRAGMA freelist_count above 0),
                 * whose old contents only a VACUUM clears.
                 */
                @JvmStatic
                fun needsVacuum(database: android.database.sqlite.SQLiteDatabase): Boolean =
                        database.rawQuery("PRAGMA freelist_count", null).use { it.moveToFirst() && it.getLong(0) > 0L }

                /**
                 * Writes the page number and coarse language and sort labels into an event field
                 * map. Any unrecognised value collapses to "other" instead of being passed
                 * through.
                 */
                @JvmStatic
                fun putStoreFilters(map: MutableMap<String, Any?>, filters: StoreFilter) {
                        // `set` is the map's index operator spelled out, so an existing key is
                        // overwritten.
                        map.`set`("n_page", filters.page)
                        val language: String? = filters.language

                        map.`set`(
                                "e_language",
                                if (language == null || language.length == 0) {
                                        "all"
                                } else {
                                        // Traditional Chinese matches by case-sensitive prefix, so
                                        // a longer code that starts with that value still counts.
                                        // Simplified Chinese needs exact equality. A null or
                                        // zero-length language is labelled "all".
                                        if (language.startsWith(LanguageOption.TraditionalChinese.value, false)) {
                                                "traditional_chinese"
                                        } else if (language == LanguageOption.SimplifiedChinese.value) {
                                                "simplified_chinese"
                                        } else {
                                                "other"
                                        }
                                }
                        )
                        // The sort label comes from `orderField` and is "none" only when it is
                        // null.
                        val sort: String? = filters.orderField

                        map.`set`(
                                "e_sort",
                                if (sort == null) {
                                        "none"
                                } else {
                                        // Only these three sort values get their own labels.
                                        if (sort == SortOption.CreateTime_DESC.value) {
                                                "latest"
                                        } else if (sort == SortOption.SaleCount_DESC.value) {
                                                "best_selling"
                                        } else if (sort == SortOption.Price_ASC.value) {
                                                "price_lowest"
                                        } else {
                                                "other"
                                        }
                                }
                        )
                }

                /**
                 * Reports SUCCESS when rowCount is above 0 and EMPTY for 0 or any negative count.
                 * A null event, as returned when tracking is off, is ignored.
                 */
                @JvmStatic
                fun recordResultEvent(event: TrackedEvent?, rowCount: Int, requiresNetwork: Boolean) {
                        if (event != null) {
                                event.report(
                                        if (rowCount > 0) EventOutcome.SUCCESS else EventOutcome.EMPTY,
                                        null,
                                        ResultCountFields(rowCount, requiresNetwork)
                                )
                        }
                }

                /**
                 * Runs a TRUNCATE checkpoint, which copies the WAL into the database file and
                 * truncates the log. True only when a result row exists and its first column,
                 * SQLite's busy flag, is 0, meaning the checkpoint was not blocked.
                 */
                @JvmStatic
                fun runWalCheckpoint(database: SQLiteDatabase): Boolean {
                        // Closing the cursor through `use` releases it even when reading the row
                        // throws.
                        val cursor: Cursor = database.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null)
                        return cursor.use { it.moveToFirst() && it.getInt(0) == 0 }
                }
        }

        /**
         * Its type depends on the constructor or factory that set it. See the cast in each method.
         */
        @JvmField var first: Any? = null
        @JvmField var second: Any? = null

        /**
         * Stores both values as given. acquireFileLock uses this form with the channel first and
         * the lock second.
         */
        constructor(first: Any?, second: Any?) {
                this.first = first
                this.second = second
        }

        /** Stores the two values in reverse order. */
        constructor(first: Any?, second: Any?, reversed: Boolean) {
                // The boolean's value is never read. Picking this overload alone swaps the order,
                // so passing false still reverses.
                this.second = first
                this.first = second
        }

        /**
         * Any variant not listed here yields the default recorder and clock that beginTrackedEvent
         * expects. (Variants 22, 24 and 25 are in ReaderStoreBridgePending.)
         */
        constructor(variant: Int) {
                // 7 gives two empty insertion-ordered maps, and 27 gives two counters starting at
                // 0. Every other number, including negatives, falls through to the
                // recorder-and-clock pair.
                when (variant) {
                        7 -> {
                                first = LinkedHashMap<Any?, Any?>()
                                second = LinkedHashMap<Any?, Any?>()
                        }
                        27 -> {
                                first = AtomicInteger()
                                second = AtomicInteger()
                        }
                        else -> {
                                val recorder = RecorderDefaults.instance
                                val clock = ClockDefaults.config
                                first = recorder
                                second = clock
                        }
                }
        }

        /**
         * Leaves both slots null, so any method that casts them fails until they are assigned.
         */
        constructor()

        /**
         * Requires a recorder in `first` and a clock source in `second`, as the default branch of
         * the int constructor sets up. It returns null without recording anything when the
         * recorder is disabled.
         */
        fun beginTrackedEvent(
                name: String,
                endName: String,
                startOnly: Function1<*, *>,
                echo: Function1<*, *>
        ): TrackedEvent? {
                val baseService: EventRecorder = (first as EventRecorder)
                val logger: ClockSource = (second as ClockSource)
                // Only one layer of RecorderWrapper is removed, so the `enabled` check and the
                // span use the wrapped recorder directly.
                val service: EventRecorder =
                        if (baseService is RecorderWrapper) {
                                baseService.delegate
                        } else {
                                baseService
                        }

                val traceHandle: TraceSpan? =
                        if (!service.enabled) {
                                null
                        } else {
                                // The span id is a random 32-bit int written as 8 hex digits. For
                                // example, 255 gives "000000ff", and -1 gives "ffffffff" because
                                // %x prints negative ints as unsigned.
                                TraceSpan(
                                        String.format("%08x", Random.nextInt()),
                                        logger.sessionId(),
                                        logger,
                                        service
                                )
                        }

                val span: TraceSpan = traceHandle ?: return null
                // echo fills these fields once. They are written into the start event and also
                // handed to the returned TrackedEvent together with endName.
                val beginFields = LinkedHashMap<String, Any?>()
                @Suppress("UNCHECKED_CAST")
                (echo as Function1<Any?, Any?>).invoke(beginFields)
                // The begin fields go in first, so startOnly may replace any of them.
                span.record(name, EventKind.EVENT, EventLevel.INFO) {
                        putAll(beginFields)
                        @Suppress("UNCHECKED_CAST")
                        (startOnly as Function1<Any?, Any?>).invoke(this)
                }
                // The caller keeps this object to report the outcome later, as recordResultEvent
                // and recordCountEvent do.
                return TrackedEvent(span, endName, beginFields)
        }

        /**
         * Works like recordResultEvent, but also passes the total and this bridge into the page
         * fields. A null event is ignored.
         */
        fun recordCountEvent(
                event: TrackedEvent?,
                rowCount: Int,
                total: Int,
                requiresNetwork: Boolean
        ) {
                if (event != null) {
                        event.report(
                                if (rowCount > 0) EventOutcome.SUCCESS else EventOutcome.EMPTY,
                                null,
                                ResultPageFields(this, rowCount, total, requiresNetwork, 0)
                        )
                }
        }

        /**
         * `first` must hold the current NetworkType, which onNetworkChanged sets. Each handler's
         * mode decides whether it fires. For example, with state MOBILE, AUTO, MOBILE and
         * MOBILE_CONNECT handlers run, while WIFI, WIFI_CONNECT and NONE handlers do not. A null
         * handler list does nothing.
         */
        fun notifyObserver(capturedObserver: Any?, handlers: List<*>?) {
                if (handlers != null) {
                        for (entry in handlers) {
                                // Each entry must be a NetworkObserverMethod, otherwise the cast
                                // throws and later handlers in the list are not reached.
                                val tab = entry as NetworkObserverMethod
                                when (tab.config) {
                                        NetworkMode.AUTO -> {
                                                this.invokeNetworkHandler(tab, capturedObserver, (first as NetworkType))
                                        }
                                        // The plain WIFI and MOBILE modes also fire on NONE, so
                                        // they hear about disconnects. The _CONNECT modes fire
                                        // only on their own network type.
                                        NetworkMode.WIFI -> {
                                                val state = first as NetworkType
                                                if (state == NetworkType.WIFI || state == NetworkType.NONE) {
                                                        this.invokeNetworkHandler(tab, capturedObserver, state)
                                                }
                                        }
                                        NetworkMode.WIFI_CONNECT -> {
                                                val state = first as NetworkType
                                                if (state == NetworkType.WIFI) {
                                                        this.invokeNetworkHandler(tab, capturedObserver, state)
                                                }
                                        }
                                        NetworkMode.MOBILE -> {
                                                val state = first as NetworkType
                                                if (state == NetworkType.MOBILE || state == NetworkType.NONE) {
                                                        this.invokeNetworkHandler(tab, capturedObserver, state)
                                                }
                                        }
                                        NetworkMode.MOBILE_CONNECT -> {
                                                val state = first as NetworkType
                                                if (state == NetworkType.MOBILE) {
                                                        this.invokeNetworkHandler(tab, capturedObserver, state)
                                                }
                                        }
                                        NetworkMode.NONE -> {
                                                val state = first as NetworkType
                                                if (state == NetworkType.NONE) {
                                                        this.invokeNetworkHandler(tab, capturedObserver, state)
                                                }
                                        }
                                        else -> {}
                                }
                        }
                }
        }

        /**
         * `second` must be an SdkRepository. Any exception, including a failed cast, gives null.
         */
        fun loadRecord(bookId: String?): ResourceRecord? {
                return runCatching { (second as SdkRepository).findDownloadFileEntity(bookId) }.getOrNull()
        }

        /**
         * Reads one long preference from a Room database held in `first`. It returns null when no
         * row matches or the stored value is SQL NULL.
         */
        fun getPreferenceLong(key: String?): Long? {
                val _db: DatabaseBase = (first as DatabaseBase)
                val _parentSpan: ISpan? = Sentry.getSpan()
                var _result_1: Long? = null
                // A child span is opened only when a Sentry span is active on this thread.
                // Otherwise the query runs untraced.
                val _span: ISpan? =
                        if (_parentSpan != null) {
                                _parentSpan.startChild("db.sql.room", "androidx.work.impl.model.PreferenceDao")
                        } else {
                                null
                        }
                val _statement: BoundQuery =
                        BoundQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
                // A null key binds SQL NULL, and `key`=NULL matches no row in SQL, so the result
                // is then null.
                if (key == null) {
                        _statement.bindNull(1)
                } else {
                        _statement.bindString(1, key)
                }
                // Room throws here if the calling thread is inside a suspending transaction,
                // before any query runs.
                _db.assertNotSuspendingTransaction()
                var _cursor: Cursor? = null
                try {
                        _cursor = _db.query(_statement)
                        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                                _result_1 = _cursor.getLong(0)
                        }
                } finally {
                        _cursor?.close()
                        if (_span != null) {
                                _span.finish()
                        }
                        _statement.release()
                }
                return _result_1
        }

        /**
         * The user's scope is refreshed both before and after the read (query). Any failure, or a
         * missing database, gives an empty list instead of null.
         */
        fun listNormalResources(offset: Int, limit: Int, resourceId: String): List<Any?> {
                // A null user database yields an empty list inside the block, so both failure and
                // a missing database give the same empty result. offset and limit are widened to
                // Long for the query.
                return runCatching {
                        val tab: BookDataStore = (first as BookDataStore)
                        val list: List<Any?> = tab.query({ database: UserDatabase? ->
                                database?.listNotes(ResourceState.NORMAL.value, offset.toLong(), limit.toLong(), resourceId)
                                        ?: ArrayList<Any?>()
                        }, true)
                        list
                }.getOrNull() ?: ArrayList<Any?>()
        }

        /**
         * The note count and book header of [resourceId] (UserData.sq:getBookNoteCountEntity, notes
         * in NORMAL status). Null when the book has no such notes, or on any failure.
         */
        fun getNoteCountEntity(resourceId: String): BookNoteCountEntity? {
                return runCatching {
                        val tab: BookDataStore = (first as BookDataStore)
                        // A null user database makes the block return null, which becomes a null
                        // result.
                        val row = tab.query({ database: UserDatabase? ->
                                database?.let {
                                        UserDataQuery(ResourceState.NORMAL.value, resourceId,
                                                CursorRowMapper(::GetBookNoteCountEntity, 15), it.dao).executeAsOneOrNull()
                                }
                        }, true)
                        (row as GetBookNoteCountEntity?)?.let { BookNoteCountEntity(it) }
                }.getOrNull()
        }

        /**
         * The note [dataId] if it is in [status] (UserData.sq:getNoteEntityByDataId), else null.
         * A failed query throws.
         */
        fun getNote(dataId: String, status: Int): NoteEntity? {
                // Unlike the neighbouring lookups, this one has no runCatching. A failed cast or
                // query reaches the caller. It also passes false as the store's query flag where
                // the others pass true.
                val tab: BookDataStore = (first as BookDataStore)
                return tab.query({ database: UserDatabase? ->
                        database?.let {
                                UserDataQuery(status, dataId, CursorMapper(15, NoteEntity.Companion::mapperGetNoteListData), it.dao)
                                        .executeAsOneOrNull() as NoteEntity?
                        }
                }, false)
        }

        /**
         * One page of the books that have notes in NORMAL status, latest note first
         * (UserData.sq:getBookNoteCountList), starting at item [offset]. Empty without a user
         * database.
         */
        fun queryNotes(offset: Long, limit: Long): List<BookNoteCountEntity> {
                // listBooks takes limit before offset, the reverse of this method's parameters.
                // Failures are not caught here, but a missing user database gives an empty list.
                val tab: BookDataStore = (first as BookDataStore)
                return tab.query({ database: UserDatabase? ->
                        database?.dao?.listBooks(ResourceState.NORMAL.value, limit, offset)?.executeAsList()
                                ?.map { BookNoteCountEntity(it) } ?: emptyList()
                }, true)
        }

        @Suppress("UNCHECKED_CAST")
        fun loadPageList(bookId: Int, resourceId: String, pagePath: String): List<Any?> {
                // An exception during the query is turned into an empty list, so the `!!` below
                // only sees a list the query itself returned.
                val list: List<Any?>? =
                        runCatching {
                                (first as BookDataStore).query(ResourceStatement(resourceId, pagePath, bookId), true)
                                        as List<Any?>?
                        }.getOrElse { emptyList() }
                return list!!
        }

        /**
         * The user must be signed in before the query runs. Any failure gives null.
         */
        fun findResourceByKind(resourceId: String, kind: FileKind): ResourceFile? {
                return runCatching {
                        // `second` must be the SDK repository. Its `b` member is cast to
                        // SdkConfig, and requireLogin is called on it before the user database is
                        // touched.
                        val records = second as SdkRepository
                        (records.b as SdkConfig).requireLogin()
                        records.userDb().buildResourceDownload(resourceId, kind)
                }.getOrNull()
        }

        /**
         * The full file is preferred, and the trial file is tried only when the full one is
         * missing or has a null or empty file id. Null is returned when neither has one.
         */
        fun findFullOrTrial(resourceId: String): ResourceFile? {
                // Each lookup swallows its own failures, so an error on the full file still lets
                // the trial file be tried. For example, a full record with a null fileId falls
                // through, and a trial record with a non-empty fileId is returned.
                val full: ResourceFile? = this.findResourceByKind(resourceId, FileKind.FULL)

                if (full != null) {
                        val bookPath: CharSequence? = full.fileId
                        if (bookPath != null && bookPath.length != 0) {
                                return full
                        }
                }
                val trial: ResourceFile? = this.findResourceByKind(resourceId, FileKind.TRIAL)

                if (trial != null) {
                        val bookPath: CharSequence? = trial.fileId
                        if (bookPath != null && bookPath.length != 0) {
                                return trial
                        }
                }
                return null
        }

        /**
         * Inserts a WorkManager preference row through the insert adapter in `second`, inside a
         * transaction on the database in `first`.
         */
        fun writePreference(data: PreferenceEntry) {
                val _db: DatabaseBase = (first as DatabaseBase)
                val _parentSpan: ISpan? = Sentry.getSpan()
                val _span: ISpan? =
                        if (_parentSpan != null) {
                                _parentSpan.startChild("db.sql.room", "androidx.work.impl.model.PreferenceDao")
                        } else {
                                null
                        }
                _db.assertNotSuspendingTransaction()
                // The transaction commits only if setTransactionSuccessful runs before
                // endTransaction. If insert throws, endTransaction rolls it back and the span is
                // finished without an OK status.
                _db.beginTransaction()
                try {
                        @Suppress("UNCHECKED_CAST")
                        (second as PreferenceInsertAdapter<PreferenceEntry>).insert(data)
                        _db.setTransactionSuccessful()
                        if (_span != null) {
                                _span.setStatus(SpanStatus.OK)
                        }
                } finally {
                        _db.endTransaction()
                        if (_span != null) {
                                _span.finish()
                        }
                }
        }

        /**
         * If the handler declares a parameter type, the method is called with the state only when
         * that type accepts the runtime class of `first`, and otherwise it is skipped. A handler
         * with no declared type is called with no arguments.
         */
        fun invokeNetworkHandler(
                action: NetworkObserverMethod,
                capturedObserver: Any?,
                capturedNetworkState: NetworkType
        ) {
                val method: Method = action.method
                try {
                        val expectedType: Class<*>? = action.type
                        if (expectedType != null) {
                                // The check reads `first` rather than capturedNetworkState. From
                                // notifyObserver both are the same object.
                                if (expectedType.isAssignableFrom((first as NetworkType).javaClass)) {
                                        method.invoke(capturedObserver, capturedNetworkState)
                                }
                                return
                        }
                        method.invoke(capturedObserver)
                } catch (e: Exception) {
                        e.printStackTrace()
                }
        }

        /**
         * `second` must map each observer to its list of handlers.
         */
        fun onNetworkChanged(state: NetworkType) {
                val handlers = second as HashMap<*, *>
                val keys = handlers.keys
                // The new state is stored before the loop because notifyObserver and
                // invokeNetworkHandler read it from `first`.
                first = state
                for (key in keys) {
                        notifyObserver(key, handlers[key] as List<*>?)
                }
        }

        /**
         * Expects the layout from acquireFileLock: the channel in `first` and the lock in
         * `second`. The lock is released before the channel closes. If release throws, the channel
         * is left open and the error is only logged.
         */
        fun releaseLock() {
                try {
                        (second as FileLock).release()
                        (first as FileChannel).close()
                } catch (e: IOException) {
                        SentryLogcatAdapter.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
                }
        }

        fun saveNote(noteEntity: NoteEntity): Boolean {
                // Kept so that a failed save puts dataId back to its value before the call,
                // undoing any change made during the attempt.
                val original: String? = noteEntity.dataId
                val success: Boolean =
                        runCatching {
                                val tab: BookDataStore = (first as BookDataStore)
                                // The insert runs inside the store's transaction. Any exception,
                                // including a failed cast of `first`, turns into a false result.
                                tab.runInTransaction(EntityStatement(18, noteEntity, tab), true)
                                true
                        }.getOrNull() ?: false
                if (!success) {
                        noteEntity.dataId = original
                }
                return success
        }

        /**
         * Starts a tracked profile-request event. With tags 4 the start-only builder is a no-op,
         * so the start event and the tracked event carry the same fields from the echo builder
         * below.
         */
        fun startProfileRequestEvent(
                currentPage: ProfileRequestContext,
                stage: ProfileRequestStage,
                trigger: ProfileRequestTrigger,
                filters: StoreFilter?
        ): TrackedEvent? {
                return beginTrackedEventDefaults(
                        this,
                        "store.profile_request.started",
                        "store.profile_request.finished",
                        null,
                        { map: MutableMap<String, Any?> ->
                                map["profile_id"] = currentPage.id.toString()
                                // Profile kind, stage and trigger are logged as their `id` values,
                                // while the profile id is converted to a string.
                                map["e_profile_kind"] = currentPage.kind.id
                                map["e_stage"] = stage.id
                                // With no list query, fixed placeholders stand in for the store filters.
                                if (filters != null) {
                                        putStoreFilters(map, filters)
                                } else {
                                        map["e_language"] = "all"
                                        map["e_sort"] = "none"
                                }
                                // The trigger is added after the filter fields, but its key
                                // differs from theirs, so nothing is overwritten.
                                map["e_trigger"] = trigger.id
                        },
                        4
                )
        }
}
