package app.holder3

import actions.ViewActionListener
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.g2_2
import app.logging.EventLogger as AppLog
import calls.MoveBooksCall
import classdata.ClassDataLookup
import classdata.ClassDataResult
import classfinder.ClassFileFinder
import classids.ClassIdentifier
import classlookup.KotlinClassLookup
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.CandidateComparator
import com.pelnetec.talnenia.drm.DrmFileMigrator
import com.pelnetec.talnenia.drm.DrmPaths
import com.pelnetec.talnenia.drm.FileCandidate
import com.pelnetec.talnenia.drm.FileMigrationRecord
import com.pelnetec.talnenia.drm.MigrationFile
import com.pelnetec.talnenia.drm.MigrationStatus
import com.pelnetec.talnenia.drm.TransferMode
import com.pelnetec.talnenia.ui.reader.readium.SelectionContextSupplier
import core.AppComponents
import core.AppRuntime
import coroutinetools.ScopeLauncher
import crashes.CrashController
import crashfiles.FileStore
import crashfiles.ReportPersistence
import crashsend.SendReportsContinuation
import database.AppDataDatabase
import database.AppDataSchema
import database.WidgetContainerQuery
import database.WidgetQueries
import decoders.DecoderFactory
import deserialization.MetadataResolver
import dialogs.FolderPickerDialog
import dragging.ScrollBlockCall
import dragging.ScrollDragScope
import dragging.ScrollableSource
import engine.Engine
import enums.RecordState
import enums.SizeState
import factory.ComponentHolder
import firebaseparts.ComponentConfig
import firebaseparts.ContextComponent
import gesture.DragBlock
import gestures.DragState
import homeentity.WidgetContainerCombineEntity
import homeentity.WidgetContainerEntity
import inject.InstanceFactory
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.util.Formatter
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import jobs.JobRecord
import kotlin.reflect.KClass
import kotlin.reflect.KType
import lazies.LazyInit
import app.scope.ScopeComposite as LegacyFiles
import loaders.LoaderConfig
import logfields.FieldWriter
import logging.LogContext
import logging.LogLevel
import logging.StructuredLogger
import logging.readerLogger
import metadataversion.JvmVersionInfo
import modules.ContextModule
import mutation.MutationPriority
import options.LoaderOptions
import org.jsoup.parser.b_2
import padding.InitialPadding
import pipeline.StageList
import providers.ValueProvider
import ranges.PositionRange
import reflectids.ClassIds
import registry.ComponentRegistry
import rowmapping.RowMapper
import segments.TextSegmentFinder
import serialcache.ParametrizedLookup
import serialcache.TypeArgumentsCache
import serialcache.TypeKey
import serializers.TypeSerializer
import sheets.SheetInsetsCallback
import shelf.ShelfPage
import shelf.ShelfRefreshTask
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import shelfentity.ShelfEntryEntity
import shelfmove.MoveDecision
import shelfmove.MoveToast
import shelfmove.SelectionAction
import shelfstore.CreateFolderCall
import shelfstore.ShelfStore
import sqldriver.DatabaseDriver
import state.States
import state.ValueState
import taskflow.PendingTask
import taskflow.SuccessStep
import taskflow.TaskCompletion
import textinput.InputSession
import textlayout.LayoutResult
import timeformat.DateTimeParseFailure
import timeparse.InstantParseResult
import timeparse.ParseText
import timeparse.ParsedInstant
import toasts.ToastHelper
import validation.Checks
import windowinsets.ApplyInsetsListener
import windowinsets.InsetsSnapshot
import wordbreak.WordBoundaryIterator

/** Members of ValueHolder that nothing in the app calls; moved out unchanged: they need the internals of
 * Compose, kotlinx-serialization/-datetime, kotlin-reflect, Sentry, Firebase, jsoup, RecyclerView, Glide and
 * Material, or classes that exist nowhere. The Context constructor (kind 5, Glide's engine) is called by
 * ReaderLoader (itself out of the build), which reads a Readium asset retriever from second: this role never gave one. */
// Old class header: open class ValueHolder( @JvmField val kind: Int, ) : DragState, TextSegmentFinder, ViewActionListener, InstantParseResult, ParametrizedLookup, ApplyInsetsListener, SuccessStep, InstanceFactory, ClassDataLookup { 
private class ValueHolderPending(
    @JvmField val kind: Int,
) {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(
        record: JobRecord,
    ) : this(
        kind = 20,
    ) {
        this.second = record
    }

    constructor(
        reader: b_2,
        message: String,
    ) : this(
        kind = 17,
    ) {
        this.first = reader.k0()
        this.second = message
    }

    constructor(
        supplier: SelectionContextSupplier,
    ) : this(
        kind = 1,
    ) {
        this.first = supplier
        this.second = readerLogger
    }

    constructor(
        reader: b_2,
        format: String,
        args: Array<Any?>,
    ) : this(
        kind = 17,
    ) {
        this.first = reader.k0()
        // The text is formatted with the default locale.
        this.second = String.format(format, *args)
    }

    constructor(
        url: String,
        headers: HashMap<*, *>,
    ) : this(
        kind = 11,
    ) {
        Checks.requireNonNull(url, "url is required")
        try {
            // URI syntax errors and non-absolute URIs already surface as IllegalArgumentException.
            // toURL's MalformedURLException is wrapped into the same type, so callers handle one
            // exception type.
            this.first = URI.create(url).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        this.second = headers
    }

    constructor(
        factory: ComponentHolder,
    ) : this(
        kind = 18,
    ) {
        val context = factory.value as Context
        // The widget and store queries share one database over "app_data.db".
        val driver = DatabaseDriver(AppDataSchema, context, "app_data.db")
        val database = AppDataDatabase(driver)
        this.first = database.widgetQueries
        this.second = database.storeQueries
    }

    constructor(
        session: InputSession,
        layout: LayoutResult,
    ) : this(
        kind = 23,
    ) {
        this.first = session
        this.second = States.create(layout)
    }

    constructor(range: PositionRange) : this(
        kind = 3,
    ) {
        this.first = PositionRange(range)
        // The range is inclusive at both ends, so 10..14 gives 5 slots.
        this.second = arrayOfNulls<g2_2>(range.end - range.start + 1)
    }

    constructor(
        view: View,
    ) : this(
        kind = 0,
    ) {
        this.first = view
        // The InputMethodManager is resolved on first access. LazyThreadSafetyMode.NONE adds no
        // locking, so it must be read from one thread.
        this.second = lazy(LazyThreadSafetyMode.NONE, LazyInit(17, this))
    }

    constructor(
        context: Context,
    ) : this(
        kind = 5,
    ) {
        val options = LoaderOptions()
        context.contentResolver
        val factories = arrayOf(DecoderFactory(), DecoderFactory(), DecoderFactory())
        factories.toList()
        val stages = StageList(2)
        val registry = ComponentRegistry()
        val pipeline = android.support.v4.media.session.r(22, registry, stages)
        val config = LoaderConfig()
        config.pipeline = pipeline
        this.first = config
        this.second = Engine(context, options, config)
    }

    constructor(
        factory: Function2<*, *, *>,
    ) : this(
        kind = 19,
    ) {
        this.first = factory
        this.second = ConcurrentHashMap<Class<*>, TypeArgumentsCache>()
    }

    constructor(
        source: ScrollableSource,
    ) : this(
        kind = 2,
    ) {
        this.second = source
        this.first = ScrollDragScope(0, source)
    }

    constructor(
        text: CharSequence,
        error: String,
    ) : this(
        kind = 15,
    ) {
        this.first = error
        this.second = text
    }

    override suspend fun drag(priority: MutationPriority, block: DragBlock) {
        (second as ScrollableSource).scroll(priority, ScrollBlockCall(this, block, null, 0))
    }

    override fun get(key: KClass<Any>, types: ArrayList<KType>): Result<TypeSerializer<Any?>?> {
        @Suppress("UNCHECKED_CAST")
        val cache = second as ConcurrentHashMap<Class<*>, TypeArgumentsCache>
        val entry = cache.getOrPut(key.java) { TypeArgumentsCache() }
        val wrappedTypes = types.map { TypeKey(it) }
        val serializers = entry.entries
        // The Result is cached, failures included, so the factory runs at most once for a given
        // class and type-argument list as long as the cache entry stays.
        return serializers.getOrPut(wrappedTypes) {
            runCatching {
                @Suppress("UNCHECKED_CAST")
                val factory = first as Function2<KClass<Any>, List<KType>, TypeSerializer<Any?>?>
                factory.invoke(key, types)
            }
        }
    }

    override fun nextStartBoundary(offset: Int): Int {
        val text = first as CharSequence
        var position = offset
        do {
            // A boundary that lands on whitespace is skipped. With "ab  cd" and offset 0, boundary
            // 2 is a space, so the result is 4. Reaching the end of the text gives -1.
            position = (second as WordBoundaryIterator).following(position)
            if (position == -1 || position == text.length) {
                return -1
            }
        } while (Character.isWhitespace(text[position]))
        return position
    }

    override fun then(result: Any?): PendingTask {
        val collectionEnabled = result as Boolean
        val controller = second as CrashController
        // When collection is off, cached reports in every report directory are deleted and
        // reportsHandled is completed, so nothing is sent.
        if (!collectionEnabled) {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
            }
            val fileStore = controller.fileStore
            @Suppress("UNCHECKED_CAST")
            val reportFiles = FileStore.toFileList(
                (fileStore.filesDir as File).listFiles(CrashController.reportFileFilter),
            ) as List<File>
            for (file in reportFiles) {
                file.delete()
            }
            val reportStore = (controller.reportingCoordinator.persistence as ReportPersistence).fileStore
            ReportPersistence.deleteAll(FileStore.toFileList((reportStore.reportsDir as File).listFiles()))
            ReportPersistence.deleteAll(FileStore.toFileList((reportStore.priorityReportsDir as File).listFiles()))
            ReportPersistence.deleteAll(FileStore.toFileList((reportStore.nativeReportsDir as File).listFiles()))
            controller.reportsHandled.trySetResult(null)
            return g5_2.m(null)
        }
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
        }
        val arbiter = controller.arbiter
        if (!collectionEnabled) {
            throw IllegalStateException("An invalid data collection token was used.")
        }
        (arbiter.explicitApproval as TaskCompletion).trySetResult(null)
        // Sending continues on the controller's worker executor once the task in first completes.
        return (first as Task<*>).i(controller.worker.executor, SendReportsContinuation(1, this))
    }

    override fun previousEndBoundary(offset: Int): Int {
        var position = offset
        do {
            position = (second as WordBoundaryIterator).preceding(position)
            // Position 0 has no character before it, so it can never be a word end and yields -1.
            if (position == -1 || position == 0) {
                return -1
            }
        } while (Character.isWhitespace((first as CharSequence)[position - 1]))
        return position
    }

    override fun previousStartBoundary(offset: Int): Int {
        var position = offset
        do {
            position = (second as WordBoundaryIterator).preceding(position)
            if (position == -1) {
                return -1
            }
        } while (Character.isWhitespace((first as CharSequence)[position]))
        return position
    }

    override fun nextEndBoundary(offset: Int): Int {
        var position = offset
        do {
            // A boundary counts as a word end only when the character before it is not whitespace.
            // With "ab  cd" and offset 2, boundary 4 follows a space, so the result is 6.
            position = (second as WordBoundaryIterator).following(position)
            if (position == -1) {
                return -1
            }
        } while (Character.isWhitespace((first as CharSequence)[position - 1]))
        return position
    }

    override fun get(): Any {
        val context = (first as ContextModule).context as Context
        val config = (second as ValueProvider).get() as ComponentConfig
        return ContextComponent(context, config)
    }

    fun logMenuFollow(block: Function1<*, *>, detail: String) {
        if (!(second as StructuredLogger).enabled) {
            return
        }
        (second as StructuredLogger).log(
            "reader.selection.menu_follow",
            level = LogLevel.DEBUG,
            context = (first as Function0<*>).invoke() as LogContext,
            fields = FieldWriter(5, detail, block),
        )
    }

    // Looks for a slot at the position, then up to four slots on either side.
    fun nearestEntry(position: Int): g2_2? {
        @Suppress("UNCHECKED_CAST")
        val slots = second as Array<g2_2?>
        // position must lie inside the range; a position outside it indexes past the array and
        // throws. For example, with start 10, position 12 reads slot 2.
        val exact = slots[slotIndex(position)]
        if (exact != null) {
            return exact
        }
        // At each distance the earlier slot is checked first, so ties go to the lower position.
        // Slots more than four away are never returned.
        for (distance in 1 until 5) {
            val before = slotIndex(position) - distance
            if (before >= 0) {
                val found = slots[before]
                if (found != null) {
                    return found
                }
            }
            val after = slotIndex(position) + distance
            if (after < slots.size) {
                val found = slots[after]
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    fun inputMethodManager(): InputMethodManager {
        return (second as Lazy<*>).value as InputMethodManager
    }

    fun layoutResult(): LayoutResult {
        return (second as ValueState).value as LayoutResult
    }

    fun findWidgetContainer(containerId: Long): WidgetContainerCombineEntity? {
        val queries = first as WidgetQueries
        // Only containers in the Valid state are found. Otherwise the result is null.
        val status = RecordState.Valid.value
        val mapper = WidgetContainerCombineEntity.Companion::mapperWidget2
        return WidgetContainerQuery(queries, containerId, status, RowMapper(16, mapper), 0.toByte())
            .fetch() as WidgetContainerCombineEntity?
    }

    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        val callback = first as SheetInsetsCallback
        val padding = second as InitialPadding
        val start = padding.start
        val end = padding.end
        val bottom = padding.bottom
        val impl = insets.impl
        val systemInsets = impl.getInsets(519)
        val gestureInsets = impl.getInsets(32)
        val behavior = callback.behavior as BottomSheetBehavior<*>
        val insetTop = systemInsets.top
        val insetRight = systemInsets.right
        val insetLeft = systemInsets.left
        behavior.w = insetTop
        val isRtl = view.layoutDirection == 1
        var paddingBottom = view.paddingBottom
        val paddingLeft = view.paddingLeft
        val paddingRight = view.paddingRight
        val fitsBottom = behavior.o
        // Bottom padding becomes the system bottom inset plus the initial bottom padding.
        // Otherwise the view's current bottom padding is kept.
        if (fitsBottom) {
            behavior.v = insets.systemWindowInsetBottom()
            paddingBottom = behavior.v + bottom
        }
        // The initial start and end padding map to left and right by layout direction. Under RTL
        // (layoutDirection 1), start goes on the right.
        val newLeft = if (behavior.p) (if (isRtl) end else start) + insetLeft else paddingLeft
        val newRight = if (behavior.q) (if (isRtl) start else end) + insetRight else paddingRight
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        if (behavior.s && layoutParams.leftMargin != insetLeft) {
            layoutParams.leftMargin = insetLeft
            changed = true
        }
        if (behavior.t && layoutParams.rightMargin != insetRight) {
            layoutParams.rightMargin = insetRight
            changed = true
        }
        if (behavior.u) {
            val topMargin = layoutParams.topMargin
            if (topMargin != systemInsets.top) {
                layoutParams.topMargin = systemInsets.top
                changed = true
            }
        }
        // Layout params are reassigned only when a margin changed, which avoids an extra layout
        // request.
        if (changed) {
            view.layoutParams = layoutParams
        }
        view.setPadding(newLeft, view.paddingTop, newRight, paddingBottom)
        val handleGestures = callback.handleGestureInsets
        if (handleGestures) {
            behavior.m = gestureInsets.bottom
        }
        // Insets are returned unconsumed on both paths. The extra call is made only when bottom or
        // gesture insets were applied.
        if (!fitsBottom && !handleGestures) {
            return insets
        }
        behavior.J()
        return insets
    }

    fun slotIndex(position: Int): Int {
        return position - (first as PositionRange).start
    }

    fun loadProperties(): Properties? {
        val path = first as String
        try {
            val file = File(path)
            if (file.isFile && file.canRead()) {
                // use() closes the stream even when loading fails.
                val properties = BufferedInputStream(FileInputStream(file)).use { stream ->
                    Properties().also { it.load(stream) }
                }
                return properties
            }
            // A missing or unreadable file gives null, the same as a read error, which is also
            // logged.
            return null
        } catch (e: IOException) {
            (second as ILogger).log(SentryLevel.ERROR, e, "Failed to load Sentry configuration from file: %s", path)
            return null
        }
    }

    override fun toInstant(): ParsedInstant {
        throw DateTimeParseFailure(
            (first as String) + " when parsing an Instant from \"" + ParseText.truncate(second as CharSequence, 64) + "\"",
            6,
            false,
        )
    }

    override fun findClassData(classId: ClassIdentifier): ClassDataResult? {
        val finder = first as ClassFileFinder
        val resolver = second as MetadataResolver
        resolver.components().configuration
        val kotlinClass = KotlinClassLookup.find(finder, classId, JvmVersionInfo.current) ?: return null
        ClassIds.classIdOf(kotlinClass.klass).equals(classId)
        return resolver.readClassData(kotlinClass)
    }

    override fun toString(): String {
        when (kind) {
            3 -> {
                Formatter().use { formatter ->
                    @Suppress("UNCHECKED_CAST")
                    val slots = second as Array<g2_2?>
                    var row = 0
                    for (entry in slots) {
                        if (entry == null) {
                            // Every slot takes one row, so row numbers are slot indexes. Empty
                            // slots print blank columns.
                            formatter.format("%3d:    |   %n", row)
                            row++
                        } else {
                            formatter.format("%3d: %3d|%3d%n", row, entry.f, entry.e)
                            row++
                        }
                    }
                    return formatter.toString()
                }
            }
            17 -> return "<" + (first as String) + ">: " + (second as String)
            else -> return super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun acceptsParameters(container: WidgetContainerEntity): Boolean {
            if (WidgetParameters.parse(container.parameters) != null) {
                return true
            }
            // A rejected container is logged with its ids and gives false instead of throwing.
            AppLog.log(
                "widget.parameters_rejected detailId=${container.detailId} containerId=${container.containerId} versionId=${container.versionId}",
                "AppDbHelper",
            )
            return false
        }
    }
}
