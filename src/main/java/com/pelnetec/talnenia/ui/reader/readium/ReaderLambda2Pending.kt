package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.webkit.WebView
import android.widget.ImageView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.entity.shelf.ArchiveUpdate
import com.pelnetec.talnenia.entity.shelf.BookProgressEntity
import com.pelnetec.talnenia.entity.shelf.ProgressSyncResponse
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import com.pelnetec.talnenia.entity.shelf.ShelfItemEntity
import com.pelnetec.talnenia.entity.shelf.ShelfItemType
import com.pelnetec.talnenia.entity.shelf.ShelfItemUpdate
import com.pelnetec.talnenia.entity.shelf.ShelfSearchResult
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import constant.DownloadStatus
import constant.ResourceState
import constant.SyncDataType
import app.constants.UploadStatus
import content.ContentTypes
import cover.CoverPreviewHolder
import coverpick.CoverPickerBinding
import database.ArchiveRowMapper
import database.ArchiveSearchQuery
import database.DownloadStatusBinder
import database.DownloadTables
import database.LongColumnMapper
import database.MapperBridge
import database.ReplaceShelfItemBinder
import database.RowMappers
import database.SearchCountQuery
import database.SearchQuery
import database.SearchRowMapper
import database.SelectByKeyQuery
import database.ShelfTables
import dbmodel.ArchiveBookRow
import dbmodel.ArchiveRow
import dbmodel.BookProgressRow
import dbmodel.RequestSnapshot
import app.library.ShelfItem
import dbmodel.ShelfSearchRow
import dialog.DismissHandler
import dialog.PaymentResult
import epub.ChapterHtmlBuilder
import epub.CssProfile
import epub.FontTagRules
import epub.HtmlNormalizer
import epub.InlineStyleRules
import app.reader5.PublicationProfile
import epub.MarkupReplacement
import epub.RenderContract
import epub.RenderingMode
import json.JsonConfig
import model.PriceQuote
import model.ProgressScope
import model.SearchSnippet
import order.OrderEntity
import order.PurchaseCallback
import p0.j0_2.*
import payment.PaymentDialogs
import purchase.PurchaseContext
import repository.ShelfRepository
import sync.ArchiveSyncBaseline
import sync.ProgressSyncLogger
import sync.RequestKey
import sync.RequestToken
import sync.ShelfSearchService
import sync.ShelfSyncBaseline
import util.BookActionHandler
import app.util9.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import kotlinx.serialization.builtins.nullable

import order.OrderEntity
import repository.ShelfRepository

/** Members of ReaderLambda2 that nothing in the app calls; moved out unchanged: they need Compose/foundation internals (d0, k3, f3, a8, d6, z, tw) and shelf-sync, rendering and selection classes that exist nowhere. Kinds 13 and 14 moved later: their only builders (CheckoutPaymentCoroutine, DownloadCoroutine2) are outside the app's reach and pass other types (ValidationStage/TaggedHolder, a session) than the bodies cast to (order.OrderEntity, ai.b_2, repository.ShelfRepository, which exist nowhere). */
private class ReaderLambda2Pending(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) {
    // The extra parameter of the following constructors is not stored.
    constructor(scrollableState: d0.i_2, source: d0.c3_2, continuation: tw.f1_2, scrollScope: d0.m2_2) :
        this(scrollableState, continuation, scrollScope, 7)

    /**
     * Selects kind 8.
     */
    constructor(
        previousValue: kotlin.jvm.internal.y_2,
        scrollScope: d0.r1_2,
        velocity: kotlin.jvm.internal.y_2,
        flingBehavior: d0.k_2
    ) : this(previousValue, scrollScope, velocity, 8)

    /**
     * Selects kind 16. logDecision is called on ProgressSyncLogger directly.
     */
    constructor(
        repository: ShelfRepository,
        responses: ArrayList<*>,
        logger: ProgressSyncLogger,
        requestSnapshots: Map<*, *>
    ) : this(repository, responses, requestSnapshots, 16)


    /**
     * Searches valid shelf items by key and optional query, then adds download progress, decoded
     * matches and highlighted names to each hit. Without a repository, the result is empty with a
     * total of 0.
     */
    private fun searchShelfItems(p: Any?): Any? {
        val key = first as String
        val query = second as String?
        val searchService = third as ShelfSearchService
        val db = p as ShelfRepository?

        val searchResult = if (db != null) {
            val shelfDao = db.queries
            db.refreshShelf()
            // total comes from a separate count query run before paging; it is not derived from
            // the rows collected below.
            val total = (SearchCountQuery(
                shelfDao,
                ResourceState.Valid.value,
                key,
                query,
                v00.k_2(14)
            ).c() as Number).toLong()

            val allItems = ArrayList<ShelfSearchRow>()
            var offset = 0L
            val pageSize = 50L

            // Fetches 50 rows at a time until a page comes back empty or short. Example: 120 rows
            // arrive as pages of 50, 50 and 20, while exactly 100 rows need a third, empty query.
            while (true) {
                val entities = SearchQuery(
                    shelfDao,
                    ResourceState.Valid.value,
                    key,
                    query,
                    pageSize,
                    offset,
                    MapperBridge(6, SearchRowMapper(0))
                ).b() as List<ShelfSearchRow>

                if (entities.isEmpty()) break

                allItems.addAll(entities)
                if (entities.size < pageSize) break
                offset += pageSize
            }

            val result = allItems.map { entity ->
                val highlightsData = entity.matchesJson
                val item = ShelfItemEntity.fromSearchRow(
                    entity.resourceId,
                    entity.itemId,
                    entity.resourceName,
                    entity.resourceTypeId,
                    entity.status,
                    entity.syncKey,
                    entity.lastVisitTime,
                    entity.createTime,
                    entity.lastUpdateTime,
                    entity.clientArchiveId,
                    entity.cover,
                    entity.archiveName,
                    entity.author,
                    entity.uploadStatus,
                    entity.archiveStatus,
                    entity.bookCount
                )

                if (item.type == ShelfItemType.RESOURCE && item.book != null) {
                    val resEntity = item.book!!
                    resEntity.downloadProgress = db.downloadProgress(
                        resEntity.resourceId,
                        ProgressScope.FULL
                    )

                    // Matches are decoded only from non-empty JSON.
                    if (!highlightsData.isNullOrEmpty()) {
                        item.book?.matches = JsonConfig.json.b(
                            px.d_2(SearchSnippet.serializer(), 0).nullable as kotlinx.serialization.DeserializationStrategy<*>,
                            highlightsData
                        ) as List<SearchSnippet>
                    }

                    // In Kotlin, contains with an empty key is always true, so an empty key sends
                    // every name and snippet to highlightKeyword.
                    item.book?.resourceName?.let { name ->
                        if (name.contains(key, ignoreCase = true)) {
                            item.book?.resourceName = ShelfRepository.highlightKeyword(item.book?.resourceName ?: "", key)
                        }
                    }

                    item.book?.matches?.forEach { highlight ->
                        if (highlight.text.contains(key, ignoreCase = true)) {
                            highlight.text = ShelfRepository.highlightKeyword(highlight.text, key)
                        }
                    }
                } else if (item.type == ShelfItemType.ARCHIVE && item.archive != null) {
                    val archive = item.archive!!
                    // Archive names go to highlightKeyword without a contains check, and a null
                    // name becomes the empty string first.
                    archive.archiveName = ShelfRepository.highlightKeyword(archive.archiveName ?: "", key)

                    val archiveId = item.archive!!.clientArchiveId
                    // Each archive hit runs its own child query.
                    val rawChildren = ArchiveSearchQuery(
                        shelfDao,
                        archiveId,
                        ResourceState.Valid.value,
                        key,
                        query,
                        ArchiveRowMapper(RowMappers(1), 12)
                    ).b() as List<ArchiveBookRow>

                    val children = rawChildren.map { childEntity ->
                        val child = ShelfBookItemEntity.fromArchiveRow(
                            childEntity.resourceId,
                            childEntity.itemId,
                            childEntity.resourceName,
                            childEntity.resourceTypeId,
                            childEntity.status,
                            childEntity.syncKey,
                            childEntity.lastVisitTime,
                            childEntity.createTime,
                            childEntity.lastUpdateTime,
                            childEntity.clientArchiveId,
                            childEntity.uploadStatus,
                            childEntity.fileStatus
                        )

                        child.downloadProgress = db.downloadProgress(
                            child.resourceId,
                            ProgressScope.FULL
                        )

                        // A child's matches come from its own resource row, not from the archive
                        // query.
                        val childRes = db.findResourceRow(child.resourceId)
                        childRes?.matchesJson?.let { highlightsStr ->
                            child.matches = JsonConfig.json.b(
                                px.d_2(SearchSnippet.serializer(), 0).nullable as kotlinx.serialization.DeserializationStrategy<*>,
                                highlightsStr
                            ) as List<SearchSnippet>
                        }

                        if (child.resourceName.contains(key, ignoreCase = true)) {
                            child.resourceName = ShelfRepository.highlightKeyword(child.resourceName, key)
                        }

                        child.matches?.forEach { highlight ->
                            if (highlight.text.contains(key, ignoreCase = true)) {
                                highlight.text = ShelfRepository.highlightKeyword(highlight.text, key)
                            }
                        }

                        child
                    }

                    item.archive?.bookList = children
                }

                item
            }

            ShelfSearchResult(result, total)
        } else {
            ShelfSearchResult(emptyList(), 0L)
        }

        (searchResult.items as List<ShelfItemEntity>).forEach { item ->
            if (item.type == ShelfItemType.RESOURCE) {
                // RESOURCE items must carry a book here, because book!! throws otherwise.
                item.book!!.cover = searchService.urlFormatter.format(item.book!!.cover)
            } else if (item.type == ShelfItemType.ARCHIVE) {
                item.archive?.bookList?.forEach { child ->
                    child.cover = searchService.urlFormatter.format(child.cover)
                }
            }
        }

        return searchResult
    }

    /**
     * Paints at most one highlight and then the text, clipped to the layout size when the
     * paragraph is larger.
     */
    private fun drawSelectionAndCursor(p: Any?): Any? {
        val textState = first as p0.s0_2
        val value = second as k3.x_2
        val mapping = third as k3.r
        val drawContext = p as d2.d_2
        // Nothing is drawn until a layout exists.
        val layoutProxy = textState.d() ?: return Unit

        val canvas = drawContext.c0().w()

        val currentRange = (textState.A.value as f3.s0_2).a
        val selectedRange = (textState.B.value as f3.s0_2).a

        val layoutResult = layoutProxy.a
        val layoutInput = layoutResult.a
        val paragraph = layoutResult.b
        val paint = textState.y
        val highlightColor = textState.z

        // Only the first range that f3.s0_2.c does not test true is painted, checked in the order
        // currentRange, selectedRange, value.b.
        if (!f3.s0_2.c(currentRange)) {
            paint.y(highlightColor)

            // Offsets are mapped before querying the layout. If both ends map to the same offset,
            // nothing is painted.
            val transformedStart = mapping.originalToTransformed(f3.s0_2.f(currentRange))
            val transformedEnd = mapping.originalToTransformed(f3.s0_2.e(currentRange))

            if (transformedStart != transformedEnd) {
                canvas.r(layoutResult.i(transformedStart, transformedEnd), paint)
            }
        } else if (!f3.s0_2.c(selectedRange)) {
            val rawColor = layoutInput.b.b()
            val textColor = if (rawColor == 16L) null else b2.w_2(rawColor)
            val baseColor = textColor?.a ?: b2.w_2.b

            paint.y(b2.w_2.b(baseColor, b2.w_2.d(baseColor) * 0.2f, 14))

            val transformedStart = mapping.originalToTransformed(f3.s0_2.f(selectedRange))
            val transformedEnd = mapping.originalToTransformed(f3.s0_2.e(selectedRange))

            if (transformedStart != transformedEnd) {
                canvas.r(layoutResult.i(transformedStart, transformedEnd), paint)
            }
        } else if (!f3.s0_2.c(value.b)) {
            paint.y(highlightColor)

            val range = value.b
            val transformedStart = mapping.originalToTransformed(f3.s0_2.f(range))
            val transformedEnd = mapping.originalToTransformed(f3.s0_2.e(range))

            if (transformedStart != transformedEnd) {
                canvas.r(layoutResult.i(transformedStart, transformedEnd), paint)
            }
        }

        val parentSize = layoutResult.c
        // Width and height sit in the high and low 32 bits of parentSize. No clip is applied when
        // layoutInput.f is 3.
        val needsClip = ((parentSize shr 32).toInt() < paragraph.d ||
            paragraph.c ||
            (parentSize and 0xffffffffL).toInt() < paragraph.e) &&
            layoutInput.f != 3

        if (needsClip) {
            // Width and height are packed as float bits into one long.
            val widthBits = (parentSize shr 32).toInt().toFloat().toRawBits().toLong()
            // Example: a 300 by 40 size holds the ints 300 and 40, and the clip size holds the
            // bits of 300f (0x43960000) high and 40f (0x42200000) low.
            val clipRect = lg.b_2.a(
                0L,
                ((parentSize and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or
                    (widthBits shl 32)
            )
            // canvas.q() runs in finally only when this branch ran, so canvas.d() and canvas.q()
            // stay paired even if drawing throws.
            canvas.d()
            b2.u_2.l(canvas, clipRect)
        }

        val spanStyle = layoutInput.b.a
        val decoration = spanStyle.m_2 ?: q3.l.b
        val foreground = spanStyle.a
        val shadow = spanStyle.n ?: b2.t0_2.d
        val drawStyle = spanStyle.p ?: d2.g_2.a

        try {
            val brush = foreground.c()
            val unspecified = q3.n_2.a
            // A foreground with a brush draws through f3.q_2.j using foreground.a(), or 1.0 when
            // unspecified. Otherwise f3.q_2.i uses foreground.b(), or b2.w_2.b when unspecified.
            if (brush != null) {
                f3.q_2.j(
                    paragraph,
                    canvas,
                    brush,
                    if (foreground !== unspecified) foreground.a() else 1.0f,
                    shadow,
                    decoration,
                    drawStyle
                )
            } else {
                f3.q_2.i(
                    paragraph,
                    canvas,
                    if (foreground !== unspecified) foreground.b() else b2.w_2.b,
                    shadow,
                    decoration,
                    drawStyle
                )
            }
        } finally {
            if (needsClip) {
                canvas.q()
            }
        }

        return Unit
    }

    /**
     * Applies one editor key command. Movement keys do nothing on empty text, and each SELECT_
     * variant runs the same movement and then calls state.p().
     */
    private fun handleEditorKey(p: Any?): Any? {
        val keyName = first as p0.j0_2
        val imeState = second as p0.d1_2
        val internalCollapseRequest = third as kotlin.jvm.internal.w_2
        val state = p as a1.m1_2

        when (keyName) {
            CHARACTER_PALETTE -> Unit
            COPY -> {
                imeState.b.d(false)
            }
            PASTE -> {
                imeState.b.p()
            }
            CUT -> {
                imeState.b.f()
            }
            // For the same state.f() result, LEFT_CHAR and RIGHT_CHAR collapse a range to opposite
            // ends. A range that f3.s0_2.c tests true moves one step instead.
            LEFT_CHAR -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (f3.s0_2.c(state.f)) {
                        state.i()
                    } else if (state.f()) {
                        val offset = f3.s0_2.f(state.f)
                        state.q(offset, offset)
                    } else {
                        val offset = f3.s0_2.e(state.f)
                        state.q(offset, offset)
                    }
                }
            }
            RIGHT_CHAR -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (f3.s0_2.c(state.f)) {
                        state.m()
                    } else if (state.f()) {
                        val offset = f3.s0_2.e(state.f)
                        state.q(offset, offset)
                    } else {
                        val offset = f3.s0_2.f(state.f)
                        state.q(offset, offset)
                    }
                }
            }
            // LEFT_WORD and RIGHT_WORD swap state.e() and state.d() depending on state.f(). A null
            // result leaves the cursor where it is.
            LEFT_WORD -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.e.a = null
                        state.e()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    } else {
                        state.e.a = null
                        state.d()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    }
                }
            }
            RIGHT_WORD -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.e.a = null
                        state.d()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    } else {
                        state.e.a = null
                        state.e()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    }
                }
            }
            PREV_PARAGRAPH -> {
                state.l()
            }
            NEXT_PARAGRAPH -> {
                state.j()
            }
            // UP and DOWN do nothing when state.c is null, and PAGE_UP and PAGE_DOWN do nothing
            // when state.i is null.
            UP -> {
                if (state.g.b.length > 0) {
                    state.c?.let {
                        val offset = state.g(it, -1)
                        state.q(offset, offset)
                    }
                }
            }
            DOWN -> {
                if (state.g.b.length > 0) {
                    state.c?.let {
                        val offset = state.g(it, 1)
                        state.q(offset, offset)
                    }
                }
            }
            PAGE_UP -> {
                if (state.g.b.length > 0) {
                    state.i?.let {
                        val offset = state.h(it, -1)
                        state.q(offset, offset)
                    }
                }
            }
            PAGE_DOWN -> {
                if (state.g.b.length > 0) {
                    state.i?.let {
                        val offset = state.h(it, 1)
                        state.q(offset, offset)
                    }
                }
            }
            LINE_START -> {
                state.o()
            }
            LINE_END -> {
                state.n()
            }
            LINE_LEFT -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.o()
                    } else {
                        state.n()
                    }
                }
            }
            LINE_RIGHT -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.n()
                    } else {
                        state.o()
                    }
                }
            }
            HOME -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    // Cursor offsets run from 0 to the text length.
                    state.q(0, 0)
                }
            }
            END -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    val offset = state.g.b.length
                    state.q(offset, offset)
                }
            }
            SELECT_ALL -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    state.q(0, state.g.b.length)
                }
            }
            // Unlike the other SELECT_ keys, the character variants have no empty-text check.
            SELECT_LEFT_CHAR -> {
                state.i()
                state.p()
            }
            SELECT_RIGHT_CHAR -> {
                state.m()
                state.p()
            }
            SELECT_LEFT_WORD -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.e.a = null
                        state.e()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    } else {
                        state.e.a = null
                        state.d()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    }
                }
                state.p()
            }
            SELECT_RIGHT_WORD -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.e.a = null
                        state.d()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    } else {
                        state.e.a = null
                        state.e()?.let {
                            val offset = it.toInt()
                            state.q(offset, offset)
                        }
                    }
                }
                state.p()
            }
            SELECT_UP -> {
                if (state.g.b.length > 0) {
                    state.c?.let {
                        val offset = state.g(it, -1)
                        state.q(offset, offset)
                    }
                }
                state.p()
            }
            SELECT_DOWN -> {
                if (state.g.b.length > 0) {
                    state.c?.let {
                        val offset = state.g(it, 1)
                        state.q(offset, offset)
                    }
                }
                state.p()
            }
            SELECT_PAGE_UP -> {
                if (state.g.b.length > 0) {
                    state.i?.let {
                        val offset = state.h(it, -1)
                        state.q(offset, offset)
                    }
                }
                state.p()
            }
            SELECT_PAGE_DOWN -> {
                if (state.g.b.length > 0) {
                    state.i?.let {
                        val offset = state.h(it, 1)
                        state.q(offset, offset)
                    }
                }
                state.p()
            }
            SELECT_LINE_START -> {
                state.o()
                state.p()
            }
            SELECT_LINE_END -> {
                state.n()
                state.p()
            }
            SELECT_LINE_LEFT -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.o()
                    } else {
                        state.n()
                    }
                }
                state.p()
            }
            SELECT_LINE_RIGHT -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    if (state.f()) {
                        state.n()
                    } else {
                        state.o()
                    }
                }
                state.p()
            }
            SELECT_HOME -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    state.q(0, 0)
                }
                state.p()
            }
            SELECT_END -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    val offset = state.g.b.length
                    state.q(offset, offset)
                }
                state.p()
            }
            SELECT_PREV_PARAGRAPH -> {
                state.l()
                state.p()
            }
            SELECT_NEXT_PARAGRAPH -> {
                state.j()
                state.p()
            }
            // Each delete key builds its edit commands through state.a. A null result sends
            // nothing to imeState.
            DELETE_PREV_CHAR -> {
                state.a(op.b_2(16))?.let {
                    imeState.a(it)
                }
            }
            DELETE_NEXT_CHAR -> {
                state.a(op.b_2(17))?.let {
                    imeState.a(it)
                }
            }
            DELETE_PREV_WORD -> {
                state.a(op.b_2(18))?.let {
                    imeState.a(it)
                }
            }
            DELETE_NEXT_WORD -> {
                state.a(op.b_2(19))?.let {
                    imeState.a(it)
                }
            }
            DELETE_FROM_LINE_START -> {
                state.a(op.b_2(20))?.let {
                    imeState.a(it)
                }
            }
            DELETE_TO_LINE_END -> {
                state.a(op.b_2(21))?.let {
                    imeState.a(it)
                }
            }
            NEW_LINE -> {
                // When imeState.e is false, the character is inserted as an edit command.
                // Otherwise nothing is inserted and only internalCollapseRequest is set, to false
                // for TAB.
                if (!imeState.e) {
                    imeState.a(listOf(k3.a_2("\n", 1)))
                } else {
                    internalCollapseRequest.a = imeState.a.x.b.r
                        .b(imeState.l)
                }
            }
            TAB -> {
                if (!imeState.e) {
                    imeState.a(listOf(k3.a_2("\t", 1)))
                } else {
                    internalCollapseRequest.a = false
                }
            }
            CENTER -> Unit
            DESELECT -> {
                state.e.a = null
                if (state.g.b.length > 0) {
                    // Collapse the selection onto its end offset.
                    val offset = (state.f and 0xffffffffL).toInt()
                    state.q(offset, offset)
                }
            }
            UNDO -> {
                // The current state is pushed first, so it is the top entry that the pop below
                // moves onto the redo stack.
                imeState.h?.a(
                    k3.x_2.a(state.h, state.g, state.f, 4)
                )
                val undoManager = imeState.h
                if (undoManager != null) {
                    var restored: k3.x_2? = null
                    val top = undoManager.a
                    if (top != null) {
                        val previous = top.b as a8.l?
                        if (previous != null) {
                            undoManager.a = previous
                            // c drops by the popped entry's text length, and REDO adds the same
                            // length back. Example: popping a 5-character text from c = 8 leaves
                            // 3.
                            undoManager.c -= (top.c as k3.x_2).a.b.length
                            val current = top.c as k3.x_2
                            val redoStack = undoManager.b
                            undoManager.b = a8.l(18, redoStack, current)
                            restored = previous.c as k3.x_2
                        }
                    }
                    // imeState.k receives a value only when an entry actually moved.
                    if (restored != null) {
                        imeState.k.invoke(restored)
                    }
                }
            }
            REDO -> {
                imeState.h?.let { undoManager ->
                    var restored: k3.x_2? = null
                    val top = undoManager.b
                    if (top != null) {
                        // Moves the redo top back onto the undo stack and restores its value.
                        undoManager.b = top.b as a8.l?
                        val current = top.c as k3.x_2
                        val undoStack = undoManager.a
                        undoManager.a = a8.l(18, undoStack, current)
                        undoManager.c = current.a.b.length + undoManager.c
                        restored = top.c as k3.x_2
                    }
                    if (restored != null) {
                        imeState.k.invoke(restored)
                    }
                }
            }
        }

        return Unit
    }


    // Branches of invoke() whose kinds nothing constructs:
    fun invoke(p: Any?): Any? {
        when (kind) {
            13 -> {
                val activity = first as OrderConfirmActivity
                val storeOrder = second as OrderEntity
                val errorInfo = third as ai.b_2
                // Throws ClassCastException if errorInfo.b is not a PaymentResult.
                val paymentResult = errorInfo.b as PaymentResult
                activity.onPaymentFinished(storeOrder, paymentResult)
                return Unit
            }

            14 -> {
                val resourceIds = first as List<*>
                val repository = (second as android.support.v4.media.session.r).b as ShelfRepository
                val clientArchiveId = third as String
                // Ids are filtered first and updated in a second pass. Ids with no shelf item are
                // left untouched and left out of the result. Each id must be a String.
                val existing = ArrayList<String>()
                for (resourceId in resourceIds) {
                    if (repository.findShelfItem(resourceId as String) != null) {
                        existing.add(resourceId)
                    }
                }
                for (resourceId in existing) {
                    repository.queries.updateUploadStatus(UploadStatus.UNDONE.value, clientArchiveId, resourceId)
                }

                // Refreshed even when no id matched.
                repository.refreshShelf()
                return existing
            }

            0 -> {
                val policy = first as PublicationProfile
                val profile = second as PublicationProfileLoadResult
                val layout = third as ReaderPublicationProfileRequest
                val target = p as MutableMap<String, Any?>
                val resources = layout.resources
                val pages = profile.scanVolume
                val profiles = policy.pageProfiles
                // With no page profiles, the container maximum is reported as 0.
                val containers = profiles.values.map { it.fixedLayoutContainerCount }
                // Keys are prefixed by value type: e_ for enum names, b_ for flags and n_ for
                // numbers. putAll overwrites any key already in target.
                target.putAll(
                    linkedMapOf<String, Any?>(
                        "e_layout" to ErrorEvents.toDiagnosticToken(policy.layout.name),
                        "e_rendering" to ErrorEvents.toDiagnosticToken(policy.renderingLayout.name),
                        "e_text" to ErrorEvents.toDiagnosticToken(policy.textCapability.name),
                        "e_classify_source" to ErrorEvents.toDiagnosticToken(policy.source.name),
                        "b_cache_hit" to profile.cacheHit,
                        "b_epub2_contract" to policy.usesEpub2FixedLayoutContract,
                        "n_elapsed_ms" to profile.elapsedMs,
                        "n_resource_count" to resources.size,
                        "n_page_profiles" to profiles.size,
                        "n_max_containers" to (containers.maxOrNull() ?: 0),
                        "n_total_pages" to ErrorEvents.totalPageCount(policy, resources.size),
                        "n_parsed_pages" to pages.parsedPages,
                        "n_parsed_chars" to pages.parsedChars,
                        "n_max_page_chars" to pages.maxPageChars
                    )
                )

                return Unit
            }

            1 -> {
                val request = first as SelectionSnapshot
                val rect = second as CssToPixelMapping?
                val activity = third as ReadiumReaderActivity
                val target = p as MutableMap<String, Any?>
                val css = request.cssStart
                val cssEnd = request.cssEnd
                // The px_, n_scale and n_offset_ keys appear only when a pixel mapping exists.
                // Without one, e_outcome is conversion_missing.
                target.putAll(
                    linkedMapOf<String, Any?>(
                        "e_outcome" to if (rect == null) "conversion_missing" else "mapped",
                        "n_sequence" to request.sequence,
                        "n_selected_chars" to request.selectedText.length,
                        "n_rects" to request.rects.size,
                        "n_js_dpr" to request.devicePixelRatio,
                        "n_js_scroll_x" to request.scrollX,
                        "n_css_page_w" to request.pageWidth,
                        "b_web_painted" to request.webPainted
                    ).apply {
                        ReaderTelemetry.putPoint(this, "css_start", css)
                        ReaderTelemetry.putPoint(this, "css_end", cssEnd)
                        rect?.let {
                            put("n_scale", it.scale)
                            put("n_offset_x", it.offsetX)
                            put("n_offset_y", it.offsetY)
                            ReaderTelemetry.putPoint(this, "px_start", SelectionGeometry.mapToPixels(css, it))
                            ReaderTelemetry.putPoint(this, "px_end", SelectionGeometry.mapToPixels(cssEnd, it))
                        }
                    }
                )
                val webView: WebView? = activity.currentWebView()
                // identityHashCode tells WebView instances apart without holding a reference. The
                // value is null when there is no current WebView.
                target["n_wv_id"] = webView?.let { System.identityHashCode(it) }
                target["n_generation"] = request.generation
                return Unit
            }

            2 -> {
                val rects = first as ArrayList<*>
                val activity = second as ReadiumReaderActivity
                val pageResources = third as OverlayLayout
                val target = p as MutableMap<String, Any?>
                target["n_count"] = rects.size
                val rendering = activity.layoutProfile?.rendering
                // Fixed-layout pages keep the light tint even in a dark theme.
                val fixedPage = rendering == RenderingMode.FIXED
                target["n_tint"] = if (activity.readerTheme().isDark && !fixedPage) {
                    // The literal exceeds Int.MAX_VALUE and so is a Long. toInt() keeps its bit
                    // pattern as a negative Int.
                    0x80784223.toInt()
                } else {
                    0x80FED7AA.toInt()
                }
                target["b_viewport_overlap"] = pageResources.viewportOverlap
                return Unit
            }

            3 -> {
                val snapshot = first as i00.j0_2
                val nearestChapterText = second as kotlin.jvm.internal.b0_2
                val activity = third as ReadiumReaderActivity
                val nextSpineIndex = p as Int
                // An index past the end of the spine gives null, which is treated like an empty
                // chapter.
                val nextChapter = snapshot.a.d.getOrNull(nextSpineIndex) as i00.s?
                var text: String? = null
                if (nextChapter != null) {
                    text = activity.chapterTextProvider?.textForHref(nextChapter.a.a.toString())
                }
                // Set before the check, so it holds null for a missing chapter and the empty text
                // for an empty one.
                nearestChapterText.a = text

                // Only non-empty text returns true. Otherwise the index is logged and false is
                // returned.
                return if (text != null && text.length != 0) {
                    true
                } else {
                    v9.Logger2.i("ReadiumReaderActivity", "[READER] TTS 续章跳过空章 idx=$nextSpineIndex")
                    false
                }
            }

            4 -> {
                val policy = first as RenderContract
                val config = second as ChapterRenderConfig
                val mediaType = third as String
                var requestedHtml = p as String
                val engine = policy.engine
                // Text size is applied first, and only when the engine supports text transforms. A
                // null textSize leaves the HTML unchanged.
                if (engine.supportsTextTransforms) {
                    val textSize = config.textSize
                    if (textSize != null) {
                        requestedHtml = config.applyTextSize(requestedHtml, textSize)
                    }
                }
                // The style and font rewrites run only for HTML media, each only when its detector
                // matches. The normalizer then runs clean before finish.
                if (engine.supportsTextTransforms && ContentTypes.isHtml(mediaType)) {
                    if (InlineStyleRules.detector.matches(requestedHtml)) {
                        requestedHtml = py.a_2.u(InlineStyleRules.pattern, requestedHtml, MarkupReplacement(3))
                    }
                    if (FontTagRules.detector.matches(requestedHtml)) {
                        requestedHtml = py.a_2.u(FontTagRules.pattern, requestedHtml, MarkupReplacement(4))
                    }
                    requestedHtml = HtmlNormalizer.finish(HtmlNormalizer.clean(requestedHtml))
                }
                // The CSS profile is always MODERN, whatever the engine.
                return ChapterHtmlBuilder.build(
                    requestedHtml,
                    config.nightMode(),
                    config.backgroundColor,
                    config.fontSettings,
                    CssProfile.MODERN,
                    policy.engine,
                    policy.options,
                    config.styleProvider()
                )
            }

            5 -> {
                val policy = first as RenderContract
                val config = second as ResourceRenderConfig
                val mediaType = third as String
                var requestedHtml = p as String
                val engine = policy.engine
                // Same pipeline as kind 4, fed by a ResourceRenderConfig.
                if (engine.supportsTextTransforms) {
                    val textSize = config.textSize
                    if (textSize != null) {
                        requestedHtml = config.applyTextSize(requestedHtml, textSize)
                    }
                }
                if (engine.supportsTextTransforms && ContentTypes.isHtml(mediaType)) {
                    if (InlineStyleRules.detector.matches(requestedHtml)) {
                        requestedHtml = py.a_2.u(InlineStyleRules.pattern, requestedHtml, MarkupReplacement(3))
                    }
                    if (FontTagRules.detector.matches(requestedHtml)) {
                        requestedHtml = py.a_2.u(FontTagRules.pattern, requestedHtml, MarkupReplacement(4))
                    }
                    requestedHtml = HtmlNormalizer.finish(HtmlNormalizer.clean(requestedHtml))
                }
                return ChapterHtmlBuilder.build(
                    requestedHtml,
                    config.nightMode(),
                    config.backgroundColor,
                    config.fontSettings,
                    CssProfile.MODERN,
                    policy.engine,
                    policy.options,
                    config.styleProvider()
                )
            }

            6 -> {
                val strongCache = first as a8.m
                val onRemoved = second as (tw.x1_2) -> Any?
                val key = third as tw.x1_2
                // The entry is removed while holding the lock on strongCache.b. onRemoved runs
                // after that lock is released.
                synchronized(strongCache.b) { (strongCache.c as MutableMap<Any?, Any?>).remove(key) }
                onRemoved(key)
                return Unit
            }

            7 -> {
                val scrollableState = first as d0.i_2
                val continuation = second as tw.f1_2
                val scrollScope = third as d0.m2_2
                val previousDelta = p as Float
                // The delta is flipped into the scroll logic's direction, and the consumed amount
                // is flipped back, so both sides of the comparison share the caller's sign.
                // Example: with q false, a delta of 10 becomes -10, and -6 consumed becomes 6.
                val forward = if (scrollableState.q) 1f else -1f
                val originalDelta = forward * previousDelta
                val scrollLogic = scrollableState.p
                val originalOffset = scrollLogic.e(scrollLogic.h(originalDelta))
                val scope = scrollScope.a
                val consumed = scrollLogic.g(scrollLogic.e(scope.c(scope.k, originalOffset, 1))) * forward
                // Partial consumption, such as 6 of 10, passes the cancellation message to
                // continuation.i.
                if (abs(consumed) < abs(previousDelta)) {
                    continuation.i(
                        tw.d0_2.a(
                            "Scroll animation cancelled because scroll was not consumed ($consumed < " +
                                "$previousDelta)",
                            null
                        )
                    )
                }

                return Unit
            }

            8 -> {
                val previousValue = first as kotlin.jvm.internal.y_2
                val scrollScope = second as d0.r1_2
                val velocity = third as kotlin.jvm.internal.y_2
                val animation = p as z.i_2
                // Animation values are cumulative, so the delta is the change since the previous
                // frame. Example: a value of 100 after 90 gives 10.
                val deltaTotal = (animation.e.value as Number).toFloat() - previousValue.a
                val consumed = scrollScope.a(deltaTotal)
                // Stored before the remainder check, so the next frame measures from this value
                // even if part of this frame was not consumed.
                previousValue.a = (animation.e.value as Number).toFloat()
                velocity.a = (animation.a.b.invoke(animation.f) as Number).toFloat()
                // Example: 10 requested and 9 consumed leaves 1, which is above 0.5, so
                // animation.a() is called. A remainder of up to 0.5 is ignored.
                if (abs(deltaTotal - consumed) > 0.5f) {
                    animation.a()
                }

                return Unit
            }

            9 -> {
                val lifecycleOwner = first as androidx.lifecycle.g0_2
                val state = second as d6.d_2
                val action = third as Function1<*, *>
                val observerRef = kotlin.jvm.internal.b0_2(0)
                val observer = d6.a_2(state, observerRef, action, 0)
                lifecycleOwner.lifecycle.a(observer)
                return d6.b_2(lifecycleOwner, observer, observerRef, 0)
            }

            15 -> {
                val archiveDatabase = first as ShelfRepository
                val clientArchiveId = second as String
                val resourceIds = third as ArrayList<String>
                archiveDatabase.addToArchive(clientArchiveId, resourceIds)
                return Unit
            }

            // Merges server book progress into the local table one pair at a time. Each pair is
            // either skipped or applied, but the stored sync key still advances past every
            // response, skipped or not.
            16 -> {
                val repository = first as ShelfRepository
                val responses = second as ArrayList<Pair<ProgressSyncResponse, BookProgressEntity>>
                val requestSnapshots = third as Map<String, RequestSnapshot>
                val queries = repository.queries
                // Starts from the last saved BookProgress sync key, or 0 when none is stored, and
                // only grows. Example: a stored 40 with responses 35 and 52 saves 52.
                var progressSyncKey =
                    (SelectByKeyQuery(queries, SyncDataType.BookProgress.value, LongColumnMapper(7)).d() as Long?)
                        ?: 0L
                val progressQueries = repository.queries
                for ((response, cloudProgress) in responses) {
                    val remoteKey = response.syncKey
                    progressSyncKey = Math.max(progressSyncKey, remoteKey)
                    val version = cloudProgress.version
                    // The rules below are checked in order. The first one that matches logs its
                    // reason and moves on to the next response.
                    val localProgress = progressQueries.selectBookProgress(cloudProgress.resourceId).d() as BookProgressRow?
                    val syncedProgress = progressQueries.selectBookProgress(cloudProgress.resourceId).d() as BookProgressRow?
                    if (syncedProgress != null && syncedProgress.uploadStatus == UploadStatus.SUCCESS.value &&
                        syncedProgress.syncKey > remoteKey
                    ) {
                        // A record already uploaded with a sync key above this response's key is
                        // newer than the response, so it is kept.
                        ProgressSyncLogger.logDecision(localProgress, remoteKey, cloudProgress, "newer_synced")
                        continue
                    }

                    val localPending = progressQueries.selectBookProgress(cloudProgress.resourceId).d() as BookProgressRow?
                    if (localPending != null && localPending.uploadStatus == UploadStatus.UNDONE.value &&
                        localPending.updateTime >= cloudProgress.updateTime
                    ) {
                        // A pending local edit wins when its updateTime is equal to or later than
                        // the cloud one, so ties go to the local record.
                        ProgressSyncLogger.logDecision(localProgress, remoteKey, cloudProgress, "pending_local_newer")
                        continue
                    }

                    val requestSnapshot = requestSnapshots[cloudProgress.resourceId]
                    // Only reached when the local record is at least as recent as the cloud one.
                    // An older local record goes straight to the version check and is overwritten.
                    if (localProgress != null && localProgress.updateTime >= cloudProgress.updateTime) {
                        val success = UploadStatus.SUCCESS
                        // A null summary compares as the empty string, so a missing local summary
                        // matches an empty cloudSummary.
                        val unchanged = localProgress.uploadStatus == success.value &&
                            localProgress.updateTime == cloudProgress.updateTime &&
                            localProgress.chapterId == cloudProgress.chapterId &&
                            localProgress.percent == cloudProgress.percent &&
                            localProgress.position == cloudProgress.position &&
                            localProgress.version == version &&
                            (repository.progressStore.summarize(localProgress.resourceId, localProgress.summarySource)
                                ?: "") == cloudProgress.cloudSummary
                        // An identical local record still gets applied below.
                        if (!unchanged) {
                            // True when the local record was edited after the request snapshot and
                            // its syncKey is still 0 or equal to the snapshot's. A missing
                            // snapshot counts as editTime 0. Example: snapshot editTime 100 and
                            // syncKey 5, with local editTime 120 and syncKey 5, gives true.
                            val changedAfterRequest =
                                localProgress.editTime > (requestSnapshot?.editTime ?: 0L) &&
                                    (localProgress.syncKey == 0L ||
                                        requestSnapshot != null && localProgress.syncKey == requestSnapshot.syncKey)
                            // Matches a record that was UNDONE when the request was sent and is
                            // now SUCCESS with the same editTime and syncKey as the snapshot.
                            val pendingSinceRequest = requestSnapshot != null &&
                                requestSnapshot.uploadStatus == UploadStatus.UNDONE.value &&
                                localProgress.uploadStatus == success.value &&
                                localProgress.editTime == requestSnapshot.editTime &&
                                localProgress.syncKey == requestSnapshot.syncKey
                            if (changedAfterRequest || pendingSinceRequest) {
                                ProgressSyncLogger.logDecision(
                                    localProgress,
                                    remoteKey,
                                    cloudProgress,
                                    "local_change_after_request"
                                )
                                continue
                            }
                        }
                    }

                    // Only version 1 or lower is written. Higher versions are logged and left
                    // untouched, although their sync key has already been counted.
                    if (version <= 1) {
                        // Stored as SUCCESS under the response's own sync key.
                        repository.saveBookProgress(cloudProgress, response.syncKey, UploadStatus.SUCCESS.value, null)
                        ProgressSyncLogger.logDecision(localProgress, remoteKey, cloudProgress, "applied")
                    } else {
                        ProgressSyncLogger.logDecision(localProgress, remoteKey, cloudProgress, "unsupported_version")
                    }
                }

                // Saved once, after the loop. An exception inside the loop leaves the previous key
                // in place.
                repository.saveSyncKey(progressSyncKey, SyncDataType.BookProgress.value)
                return Unit
            }

            // Writes one server shelf item locally while keeping local values that have not been
            // uploaded. The item starts as SUCCESS and drops back to UNDONE whenever a local value
            // survives, so that value is sent again.
            17 -> {
                val repository = first as ShelfRepository
                val resource = second as ShelfItemUpdate
                val baseline = third as ShelfSyncBaseline?
                val queries = repository.queries
                val id = resource.resourceId
                val row = queries.selectShelfItem(id, RowMappers(0)).d() as ShelfItem?
                resource.uploadStatus = UploadStatus.SUCCESS.value
                if (row != null) {
                    val status = row.status
                    val clientArchiveId = row.clientArchiveId
                    val undone = UploadStatus.UNDONE
                    // Only a local row that is still UNDONE can override the server's archive and
                    // status.
                    if (row.uploadStatus == undone.value) {
                        // The local archive and status win when they differ from the baseline (or
                        // there is no baseline) and also from the incoming values. A null local
                        // archive id compares and is copied as the empty string.
                        if (((clientArchiveId ?: "") != baseline?.clientArchiveId || baseline == null ||
                                status != baseline.status) &&
                            (resource.clientArchiveId != clientArchiveId || resource.status != status)
                        ) {
                            resource.clientArchiveId = clientArchiveId ?: ""
                            resource.status = status
                            resource.uploadStatus = undone.value
                        }
                        val lastVisitTime = row.lastVisitTime
                        // The later lastVisitTime wins. An equal value does not count as a change.
                        if (lastVisitTime > resource.lastVisitTime) {
                            resource.lastVisitTime = lastVisitTime
                            resource.uploadStatus = undone.value
                        }
                    }
                }

                val itemId = resource.itemId
                // An empty archive id defaults to the item's own itemId.
                if (resource.clientArchiveId.length == 0) {
                    resource.clientArchiveId = itemId
                }
                val invalid = ResourceState.Invalid
                // An invalid item always uses its own itemId as its archive id, overriding any
                // archive id kept above.
                if (resource.status == invalid.value) {
                    resource.clientArchiveId = itemId
                } else {
                    val book = queries.selectShelfItem(id, ShelfBookItemEntity.Companion::mapperShelfItem).d()
                        as ShelfBookItemEntity?
                    if (book != null && book.status == invalid.value && resource.clientArchiveId != itemId) {
                        resource.clientArchiveId = itemId
                        resource.uploadStatus = UploadStatus.UNDONE.value
                    }
                }

                // In SQLite, REPLACE INTO deletes and reinserts a conflicting row, so every column
                // must be supplied. The binder arguments follow the column list order.
                queries.d.i(
                    1807447640,
                    "REPLACE INTO ShelfItem(resourceId, itemId, resourceName, resourceTypeId, clientArchiveId, cover,\n" +
                        "            status, syncKey, lastVisitTime, createTime, lastUpdateTime, uploadStatus)\n" +
                        "VALUES(?, ?, ?, ?, ?,  ?,?, ?, ?,?,?, ?)",
                    ReplaceShelfItemBinder(
                        id,
                        resource.itemId,
                        resource.resourceName,
                        resource.resourceTypeId,
                        resource.clientArchiveId,
                        resource.cover,
                        resource.status,
                        resource.syncKey,
                        resource.lastVisitTime,
                        resource.createTime,
                        resource.lastUpdateTime,
                        resource.uploadStatus
                    )
                )

                queries.M0(
                    1807447640,
                    ShelfTables(queries, 5)
                )

                return Unit
            }

            18 -> {
                val removedFolderIds = first as Map<String, Long>
                val folderRepository = second as ShelfRepository
                val clientArchiveId = third as String
                val now = System.currentTimeMillis()

                // Every entry gets the same timestamp, and an empty map writes nothing.
                for ((key, nextSequence) in removedFolderIds.entries) {
                    folderRepository.saveArchiveOrder(clientArchiveId, key, nextSequence, null, now)
                }

                return Unit
            }

            // Folder counterpart of the shelf item merge. Local name, status and lastVisitTime
            // survive while the folder is UNDONE, and `changed` records whether any of them did.
            19 -> {
                val repository = first as ShelfRepository
                val folderSummary = second as ArchiveUpdate
                val cloudArchiveRecord = third as ArchiveSyncBaseline?
                val queries = repository.queries
                val clientArchiveId = folderSummary.clientArchiveId
                val row = SelectByKeyQuery(0, clientArchiveId, MapperBridge(14, a1.a0_2(10)), queries).d() as ArchiveRow?
                var changed = false
                if (row != null) {
                    val status = row.status
                    val archiveName = row.archiveName
                    val uploadStatus = row.uploadStatus
                    // A null uploadStatus counts as not pending, so the server values are written
                    // as they are.
                    if (uploadStatus != null && uploadStatus == UploadStatus.UNDONE.value) {
                        // The local name is kept when it differs from both the baseline name and
                        // the incoming name. A null local name is written as the empty string.
                        if (archiveName != cloudArchiveRecord?.archiveName &&
                            folderSummary.archiveName != (archiveName ?: "")
                        ) {
                            folderSummary.archiveName = archiveName ?: ""
                            changed = true
                        }
                        // With no baseline, any local status that differs from the incoming one is
                        // kept.
                        if ((cloudArchiveRecord == null || status != cloudArchiveRecord.status) &&
                            folderSummary.status != status
                        ) {
                            folderSummary.status = status
                            changed = true
                        }
                        val lastVisitTime = row.lastVisitTime
                        if (lastVisitTime > folderSummary.lastVisitTime) {
                            folderSummary.lastVisitTime = lastVisitTime
                            changed = true
                        }
                    }
                }

                lg.b_2.A(queries, p0.u_2(7, repository, folderSummary))
                // The folder is marked UNDONE only after the write, and only when a local value
                // was kept.
                if (changed) {
                    queries.updateArchiveUploadStatus(UploadStatus.UNDONE.value, clientArchiveId)
                }

                return Unit
            }

            20 -> {
                val registry = first as xx.c_2
                val entry = second as RequestKey
                val token = third as RequestToken
                val pendingLock = registry.b as ip.m
                val pendingRequests = registry.d as java.util.LinkedHashMap<Any?, Any?>
                // The lock taken here is released in finally, even if the removal throws.
                pendingLock.n()
                try {
                    // This is an identity check: the entry is removed only while it still maps to
                    // this exact token. A later request stored under the same key therefore
                    // survives when an earlier one finishes.
                    if (pendingRequests[entry] === token) {
                        pendingRequests.remove(entry)
                    }
                } finally {
                    pendingLock.u()
                }

                return Unit
            }

            21 -> {
                val selected = first as List<ShelfBookItemEntity>
                val title = second as String?
                val dao = third as ShelfRepository?

                for (element in selected) {
                    // A null or empty title puts each item back under its own itemId.
                    val newArchiveId = if (title.isNullOrEmpty()) element.itemId else title
                    element.clientArchiveId = newArchiveId
                    val resourceId = element.resourceId
                    // Items without a resourceId keep the new archive id only in memory. With a
                    // null dao, nothing is written or refreshed.
                    if (!(resourceId == null || resourceId.length == 0) && dao != null) {
                        dao.queries.updateUploadStatus(
                            UploadStatus.UNDONE.value,
                            element.clientArchiveId,
                            element.resourceId
                        )
                    }
                }

                dao?.refreshShelf()
                return Unit
            }

            22 -> return searchShelfItems(p)
            23 -> {
                val disposables = first as s1.p_2
                val disposable = second as n6.i_2
                val owner = third as o6.n_2
                // The disposable is added before the returned handle is created.
                disposables.add(disposable)
                return d6.b_2(owner, disposable, disposables, 1)
            }

            24 -> {
                val onValueChange = first as (Any?) -> Any?
                val valueState = second as androidx.compose.runtime.MutableState<Any?>
                val lastTextState = third as androidx.compose.runtime.MutableState<Any?>
                val newValue = p as k3.x_2
                valueState.value = newValue
                // Compared before lastTextState is overwritten. A new value with the same text
                // still updates valueState but does not call onValueChange.
                val unchanged = (lastTextState.value as String?) == newValue.a.b
                val text = newValue.a
                lastTextState.value = text.b
                if (!unchanged) {
                    onValueChange(text.b)
                }
                return Unit
            }

            25 -> return drawSelectionAndCursor(p)
            26 -> {
                val wasPruned = first as kotlin.jvm.internal.w_2
                val textId = second as f3.f_2
                val unprunedStyle = third as f3.k0_2?
                val provider = p as f3.f_2
                // wasPruned carries over from the previous element, so only the element right
                // after textId itself can be rewritten.
                val emittingText: f3.f_2 = if (wasPruned.a) {
                    val item = provider.a
                    val end = provider.c
                    val start = provider.b
                    // An element with textId's start and end and an f3.k0_2 item is re-emitted
                    // with unprunedStyle. When that is null, a default f3.k0_2 is used instead.
                    // Every other element passes through unchanged.
                    if (item is f3.k0_2 && start == textId.b && end == textId.c) {
                        f3.f_2(
                            unprunedStyle ?: f3.k0_2(
                                0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65535
                            ),
                            start,
                            end
                        )
                    } else {
                        provider
                    }
                } else {
                    provider
                }

                // Reset for every element, so at most the one following element is affected.
                wasPruned.a = textId == provider
                return emittingText
            }

            28 -> return handleEditorKey(p)
            else -> {
                // Every kind not matched above, including 29, lands here. It sets the file's
                // download status and stamps lastUpdateTime with the current time.
                val repository = first as ShelfRepository
                val status = second as DownloadStatus
                val fileId = third as String
                val queries = repository.queries
                val statusValue = status.value
                val currentTimeMillis = System.currentTimeMillis()
                queries.d.i(
                    1044781525,
                    "UPDATE FileDownload\n" +
                        "SET downloadStatus = ?, lastUpdateTime = ?\n" +
                        "WHERE fileId = ?",
                    DownloadStatusBinder(
                        statusValue,
                        currentTimeMillis,
                        fileId
                    )
                )

                queries.M0(
                    1044781525,
                    DownloadTables(queries, 24)
                )

                return Unit
            }
        }
    }
}
