package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.ui.node.NodeCoordinator
import account.CacheDefaults
import account.CacheStatus
import analytics.AnalyticsTracker
import analytics.ListingChangeEvent
import analytics.ProductAction
import analytics.ProductSection
import analytics.SelectionEvent
import android.content.Intent
import callback.ChainCompletion
import com.pelnetec.talnenia.ui.SetPasswordActivity
import entity.Highlight
import java.util.NoSuchElementException
import java.util.concurrent.Executor
import listing.ListingMapper
import listing.ListingState
import location.ReadingLocation
import notetype.HighlightColor
import notetype.NoteStatus
import org.readium.r2.navigator.pager.R2EpubPageFragment
import password.PasswordNavigator
import product.ProductMapper
import product.ProductResponse
import repository.CacheValidator
import repository.WalletRepository
import sync.SyncStore
import synctask.SyncTransactionTask
import transaction.DatabaseTransactions
import trial.ProductNavigator
import trial.RelatedProductClick
import android.view.ViewTreeObserver
import holder.ValueHolder
import pagemodel.Chapter
import pagemodel.Page
import pagemodel.PageIndex
import pager.PageCountLambda
import pager.PageLink
import pager.PagerScreen

/** Members of SwitchTask that nothing in the app builds (kinds 0, 3, 5-8, 10-13, 16, 17, 19-27 and 29/else, and the
 * two constructors for kinds 13 and 29); moved out unchanged: they need classes that exist nowhere (Compose internals g1/h1,
 * StepChain, SelectionEvent, Highlight, SyncStore, ListingState, ...). Kind 17 is built only by app/holder/ReaderStoreBridgePending.kt. Kind 24 is built only by app/effects/SuspendingNode.java, a copy of Compose internals (BringIntoView) that nothing references; it needs Compose internals m0/d00/s3.
 * Kind 4 is built only by PreDrawSuspendLambda, which only an extension on ScrollReaderNavigator builds; it needs the scroll
 * navigator (ScrollReaderNavigator, PreDrawNotifier), which nothing in the app builds.
 * Kind 9 is built only by app/reader/ReaderState.kt, which nothing in the app builds, and which passes (ReaderState, listener,
 * StatsHelper) rather than the PagerScreen/PageLink/ValueHolder the body casts; it needs Compose pager/snapshot internals
 * (l0, s1, g1) and classes that exist nowhere (PagerScreen, PageIndex, Chapter). */
private class SwitchTaskPending {
    constructor(composer: g1.t_2, changes: h1.a_2, slots: g1.l2_2, scope: g1.z0_2) : this(composer, changes, slots, 13)

    /**
     * previous is stored in second and current in third, the reverse of the parameter order; the
     * else branch reads them back that way.
     */
    constructor(state: ListingState, current: ArrayList<*>, previous: List<*>?) : this(state, previous, current, 29)

            0 -> {
                val chain = first as StepChain
                val indices = second as List<*>
                val completion = third as ChainCompletion
                val remaining = ws.q_2.j0(indices, 1)
                val index = ws.q_2.q0(remaining) as Int?
                var step: ChainStep? = null
                // Each step receives a continuation of kind 0 with the remaining indices, so the
                // chain only advances when that step invokes it. completion runs exactly once,
                // when no step is left.
                if (index != null) {
                    step = chain.steps.get(index) as ChainStep?
                }
                if (step != null) {
                    step.run(SwitchTask(chain, remaining, completion, 0))
                } else {
                    completion.invoke()
                }
                return Unit
            }
            3 -> {
                val gate = first as InputFilter
                val predicate = second as Function1<Any?, Boolean>
                val holder = third as kotlin.jvm.internal.z_2
                // When the gate is blocked the predicate is not called at all.
                return !gate.isBlocked() && predicate.invoke(holder.a)
            }
            4 -> {
                val observer = first as ViewTreeObserver
                val host = second as ScrollReaderNavigator
                val callback = third as PreDrawNotifier
                (if (!observer.isAlive) host.composeView.viewTreeObserver else observer).removeOnPreDrawListener(callback)
                return Unit
            }
            5 -> {
                val source = first as SessionSource
                val selection = second as SelectionRange
                val listener = third as SessionListener
                return SelectionEvent(source, selection.start, selection.end, listener)
            }
            6 -> {
                val activity = first as ReadiumReaderActivity
                val href = second as String
                val progression = (third as ReadingLocation).locations.progression
                return activity.positionFor(href, progression)
            }
            7 -> {
                val node = first as d0.i_2
                val result = second as d0.c3_2
                val event = third as d0.d_2
                val requests = node.t
                // Resume pending requests from the newest one while their bounds are already visible
                while (true) {
                    val vector = requests.a
                    var size = vector.c
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    size--
                    val bounds = (vector.a[size] as d0.g_2).a.invoke() as a2.c_2?
                    if (if (bounds == null) false else !d0.i_2.R0(node, bounds, 0L, 0L, 3)) {
                        break
                    }
                    val pending = requests.a
                    (pending.k(pending.c - 1) as d0.g_2).b.resumeWith(Unit)
                }
                if (node.u) {
                    val bounds = node.s.invoke() as a2.c_2?
                    if (bounds != null && d0.i_2.R0(node, bounds, 0L, 0L, 3)) {
                        node.u = false
                    }
                }
                result.e = d0.i_2.Q0(node, event, 0L)
                return Unit
            }
            8 -> {
                val fragment = first as R2EpubPageFragment
                val script = second as String
                val resultCallback = third as Function1<Any?, Any?>
                val webView = fragment.b
                // Throws instead of silently dropping the script when the fragment has no web view
                // yet.
                if (webView == null) {
                    throw IllegalArgumentException("Required value was null.")
                }
                webView.b(resultCallback, script)
                return Unit
            }
            9 -> {
                val screen = first as PagerScreen
                val link = second as PageLink
                val cache = third as ValueHolder
                val cached = cache.value as Pair<*, *>?
                val index = (screen.model.indexState as g1.h0_2).value as PageIndex
                val currentPage: Int
                // With no cached pair, the pager opens at the link's page in the index, or at page
                // 0 if the href is not found.
                if (cached == null) {
                    val found: Int? = index.indexOf(link.href)
                    currentPage = if (found != null) found else 0
                } else {
                    val snapshot = s1.q_2.e()
                    var readObserver: Function1<*, *>? = null
                    if (snapshot != null) {
                        readObserver = snapshot.e()
                    }
                    val previous = s1.q_2.h(snapshot)
                    val page: Int
                    // The saved state is restored in finally, so it is put back even when reading
                    // the page throws.
                    try {
                        page = ((cached.second as l0.x_2).d.c as g1.j1_2).p()
                    } finally {
                        s1.q_2.k(snapshot, previous, readObserver)
                    }
                    // The chapter at the old pager's page is looked up in the old index and its
                    // href is mapped into the new index. The !! throws if the new index lacks that
                    // page.
                    val chapter = (cached.first as PageIndex).chapters.get(page) as Chapter
                    val found: Int? = index.indexOf((ws.q_2.o0(chapter.pages()) as Page).href)
                    currentPage = found!!
                }
                val pageCount = PageCountLambda(0, index)
                val pagerState = l0.b_2(currentPage, 0.0f, pageCount)
                // The new index is cached with its pager state, so the next call maps positions
                // from this index.
                cache.value = Pair(index, pagerState)
                return pagerState
            }
            10 -> {
                val executor = first as Executor
                val source = second as z4.d_2
                // Kinds 10 to 12 only post the work, and return before it runs.
                executor.execute(ak.b_2(23, source, third))
                return Unit
            }
            11 -> {
                val executor = first as Executor
                val source = second as z4.d_2
                val callback = third as z4.k_2
                executor.execute(ak.b_2(24, source, callback))
                return Unit
            }
            12 -> {
                val executor = first as Executor
                val source = second as z4.d_2
                val result = third as a5.f_2
                executor.execute(f5.c_2(source, result, 1))
                return Unit
            }
            13 -> {
                val composer = first as g1.t_2
                val changes = second as h1.a_2
                val slots = third as g1.l2_2
                val changeList = composer.M
                val previousChanges = changeList.b
                try {
                    changeList.b = changes
                    val previousSlots = composer.G
                    val previousOffsets = composer.o
                    val previousValues = composer.v
                    composer.o = null
                    composer.v = null
                    try {
                        composer.G = slots
                        val previousFlag = changeList.e
                        try {
                            changeList.e = false
                            throw NullPointerException()
                        } finally {
                            changeList.e = previousFlag
                        }
                    } finally {
                        composer.G = previousSlots
                        composer.o = previousOffsets
                        composer.v = previousValues
                    }
                } finally {
                    changeList.b = previousChanges
                }
            }
            16 -> {
                val click = first as RelatedProductClick
                val item = second as ProductDetail
                val current = third as ProductDetail
                val productId = item.id
                val relatedCount = current.relatedProducts.size
                // The event carries the related-product count of the product being viewed, not of
                // the one opened.
                AnalyticsTracker.logProductEvent(
                    click.source, ProductSection.RELATED_PRODUCT, ProductAction.NAVIGATED,
                    productId.toString(), relatedCount
                )
                ProductNavigator.open(click.context, "product_detail", productId)
                return Unit
            }
            17 -> {
                val emit = first as Function1<Any?, Any?>
                val mapper = second as ProductMapper
                val response = third as ProductResponse
                emit.invoke(mapper.map(response.data))
                return Unit
            }
            19 -> {
                val anchor = first as g1.a_2?
                val writer = second as g1.p2_2
                val tracker = third as h1.j0_2
                if (anchor != null) {
                    writer.a(writer.c(anchor) - writer.t)
                }
                val groups = zd.f_2.s(writer, null, writer.t, null)
                val last = ws.q_2.z0(groups) as t1.c_2?
                val key: Int? = if (last != null) last.b else null
                var pending = tracker.q(key)
                if (key != null && !pending.isEmpty()) {
                    val head = ws.q_2.o0(pending) as t1.c_2
                    val rest = ws.q_2.j0(pending, 1)
                    val start = head.a
                    pending = ws.q_2.concat(rest, iy.d_2.y(t1.c_2(start, null, key)))
                }
                return t1.a_2(ws.q_2.concat(pending, groups))
            }
            20 -> {
                val state = first as g1.h0_2
                val field = second as j0.t_2
                val config = third as j0.c_2
                val current = state.value as j0.h_2
                val layout = a1.l((field.e.e as k0.m0_2).value as rt.i_2, current)
                return j0.i_2(field, current, config, layout)
            }
            21 -> {
                val context = first as at.h_2
                val navigator = second as PasswordNavigator
                tw.d0_2.q(context)
                val intent = third as Intent
                (navigator.activity as SetPasswordActivity).startActivity(intent)
                return Unit
            }
            22 -> {
                val contentState = first as androidx.compose.runtime.MutableState<Any?>
                val keyState = second as androidx.compose.runtime.MutableState<Any?>
                val countProvider = third as Function0<*>
                return l0.o_2(
                    contentState.value as Function4<Any?, Any?, Any?, Any?, Any?>,
                    keyState.value as Function1<Any?, Any?>,
                    (countProvider.invoke() as Number).toInt()
                )
            }
            23 -> {
                var highlight = second as Highlight
                val pageText = third as String
                val text = highlight.text
                if (text != null && text.length != 0) {
                    val pageLength = pageText.length
                    val textLength = text.length
                    var start = highlight.startOffset
                    val lastStart = pageLength - textLength
                    var belowRange = false
                    var aboveRange = false
                    var step = 0
                    var matched = false
                    var end = -1
                    // Tries the stored offset first, then h+1, h-1, h+2, h-2, ... ignoring whitespace and DEL
                    search@ while (true) {
                        if (start < 0) {
                            belowRange = true
                        }
                        if (start > lastStart) {
                            aboveRange = true
                        }
                        if (belowRange && aboveRange) {
                            start = -1
                            end = -1
                            break
                        }
                        if (start >= 0 && start <= lastStart) {
                            var textIndex = 0
                            var pageOffset = 0
                            // Whitespace and DEL are skipped on both sides independently, so "a b"
                            // in the text matches "ab" or "a  b" on the page. pageOffset counts
                            // the skipped page characters too, so end lands just past the last
                            // matched page character.
                            while (true) {
                                if (textIndex < textLength) {
                                    val textChar = text[textIndex]
                                    if (textChar <= ' ' || textChar == '\u007f') {
                                        textIndex++
                                        continue
                                    }
                                    val pageIndex = start + pageOffset
                                    if (pageIndex < pageLength) {
                                        val pageChar = pageText[pageIndex]
                                        if (pageChar <= ' ' || pageChar == '\u007f') {
                                            pageOffset++
                                            continue
                                        }
                                        if (pageText[pageIndex] == text[textIndex]) {
                                            textIndex++
                                            pageOffset++
                                            continue
                                        }
                                    }
                                    matched = false
                                } else {
                                    matched = true
                                }
                                if (matched) {
                                    end = start + pageOffset
                                    break@search
                                }
                                break
                            }
                        }
                        // From step 0 this yields 1, -2, 3, -4, so start moves h+1, h-1, h+2, h-2,
                        // alternating around the stored offset.
                        if (step > 0) {
                            step++
                        } else {
                            step--
                        }
                        step = -step
                        start += step
                    }
                    // A new Highlight is built and every field is copied from the original, so the
                    // instance passed in is never modified. Only startOffset and endOffset take
                    // the found range; a null or empty text, or no match, returns the original
                    // unchanged.
                    if (matched) {
                        val copy = Highlight(0)
                        copy.id = ""
                        copy.bookId = ""
                        copy.color = HighlightColor.COLOR_RED
                        copy.text = ""
                        copy.chapterPath = ""
                        copy.startLocator = ""
                        copy.endLocator = ""
                        copy.note = ""
                        // These timestamps are placeholders; createTime and updateTime are
                        // overwritten from the source highlight below.
                        copy.createTime = System.currentTimeMillis()
                        copy.updateTime = System.currentTimeMillis()
                        copy.status = NoteStatus.NORMAL.value
                        copy.version = 1
                        copy.tag = ""
                        copy.userId = ""
                        copy.syncId = ""
                        copy.id = highlight.id
                        copy.userId = highlight.userId
                        copy.bookId = highlight.bookId
                        copy.color = highlight.color
                        copy.text = highlight.text
                        copy.chapterPath = highlight.chapterPath
                        copy.note = highlight.note
                        copy.chapterIndex = highlight.chapterIndex
                        copy.endLocator = highlight.endLocator
                        copy.startLocator = highlight.startLocator
                        copy.updateTime = highlight.updateTime
                        copy.createTime = highlight.createTime
                        copy.status = highlight.status
                        copy.version = highlight.version
                        copy.pageIndex = highlight.pageIndex
                        copy.tag = highlight.tag
                        copy.startOffset = start
                        copy.endOffset = end
                        highlight = copy
                    }
                    return highlight
                }
                return highlight
            }
            24 -> {
                val requester = first as m0.i_2
                val target = m0.i_2.Q0(requester, second as NodeCoordinator, third as d00.j_2)
                var adjusted: Any? = null
                if (target != null) {
                    val node = requester.o
                    if (s3.m.b(node.v, 0L)) {
                        g0.a_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    adjusted = target.j(node.T0(node.v, 0L, target) xor -0x7fffffff80000000L)
                }
                return adjusted
            }
            25 -> {
                val currentAccount = first as Account?
                val validator = second as CacheValidator?
                val repository = third as WalletRepository
                var result: Any? = null
                if (currentAccount != null) {
                    // The account is reset even when no reload follows.
                    currentAccount.reset()
                }
                // A null validator always reloads.
                if (validator == null || validator.shouldReload(repository.local.cache)) {
                    when (repository.local.cache.status()) {
                        CacheStatus.AVAILABLE -> {
                            val snapshot = repository.local.cache.load()
                            // An AVAILABLE cache whose load returns null yields null, as does any
                            // status other than AVAILABLE or EMPTY.
                            if (snapshot != null) {
                                result = Pair(snapshot, CacheDefaults.ttl)
                            }
                        }
                        CacheStatus.EMPTY -> {
                            // EMPTY yields a pair with a null snapshot, which a caller can tell
                            // apart from the null result meaning nothing was loaded.
                            result = Pair(null, CacheDefaults.ttl)
                        }
                        else -> {
                        }
                    }
                }
                return result
            }
            26 -> {
                val store = first as SyncStore?
                val snapshots = second as List<*>
                val acknowledgements = third as List<*>
                var succeeded = true
                // A missing store counts as failure; otherwise success is whatever the transaction
                // returns. All rows in one call share the same timestamp.
                if (store != null) {
                    val now = System.currentTimeMillis()
                    if (!(DatabaseTransactions.withResult(
                            store.database,
                            SyncTransactionTask(snapshots, acknowledgements, store, now, 5)
                        ) as Boolean)
                    ) {
                        succeeded = false
                    }
                } else {
                    succeeded = false
                }
                return succeeded
            }
            27 -> {
                val store = first as SyncStore?
                val snapshot = second as Map<*, *>
                val key = third as String
                var result: Any? = null
                if (store != null) {
                    val database = store.database
                    if (database != null) {
                        DatabaseTransactions.run(database, SyncWriteTask(snapshot, store, key, 18))
                        // Unit signals that the write ran; null means the store or its database
                        // was missing.
                        result = Unit
                    }
                }
                return result
            }
            else -> {
                val state = first as ListingState
                val current = third as ArrayList<*>
                // A null previous list counts as 0 items.
                val previous = second as List<*>?
                return ListingChangeEvent(
                    ListingMapper.toSummary(state.items), null, current.size,
                    if (previous != null) previous.size else 0
                )
            }
}
