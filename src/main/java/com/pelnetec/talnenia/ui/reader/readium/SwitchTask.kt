package com.pelnetec.talnenia.ui.reader.readium

import account.Account
import account.CacheDefaults
import account.CacheStatus
import actions.NoOpAction
import analytics.AnalyticsTracker
import analytics.ListingChangeEvent
import analytics.ProductAction
import analytics.ProductSection
import analytics.SelectionEvent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.ViewTreeObserver
import androidx.compose.ui.node.NodeCoordinator
import callback.ChainCompletion
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import confirm.ConfirmDialog
import confirm.ConfirmDialogText
import app.dispatchers.AppDispatchers
import core.AppGraph
import di.RepositoryGraph
import dialogaction.DismissAction
import dialogs.DialogHelper
import entity.Highlight
import holder.ValueHolder
import java.lang.ref.WeakReference
import java.util.NoSuchElementException
import java.util.concurrent.Executor
import app.api.ApiHolder as JsonProvider
import kotlin.jvm.internal.Ref
import listing.ListingMapper
import listing.ListingState
import location.ReadingLocation
import login.LoginLauncher
import network.NetworkState
import notetype.HighlightColor
import notetype.NoteStatus
import org.readium.r2.navigator.pager.R2EpubPageFragment
import pagemodel.Chapter
import pagemodel.Page
import pagemodel.PageIndex
import pager.PageCountLambda
import pager.PageLink
import pager.PagerScreen
import password.PasswordNavigator
import product.ProductDetail
import product.ProductMapper
import product.ProductResponse
import repository.CacheValidator
import repository.WalletRepository
import repository.WalletSync
import sync.SyncStore
import synctask.SyncTransactionTask
import ui.toast.ToastUtils as Toasts
import transaction.DatabaseTransactions
import trial.ProductNavigator
import trial.RelatedProductClick
import trial.ShelfState
import trial.TrialAvailability
import trial.TrialShelfController
import trial.TrialShelfTask
import wallet.WalletBalance

/**
 * One task type whose behaviour is chosen by kind; first, second and third mean different things
 * for each kind and are cast on use. A mismatched argument throws ClassCastException when invoked,
 * not when built. Any kind above 28 takes the else branch.
 */
class SwitchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function0<Any?> {

    constructor(composer: g1.t_2, changes: h1.a_2, slots: g1.l2_2, scope: g1.z0_2) : this(composer, changes, slots, 13)

    /**
     * previous is stored in second and current in third, the reverse of the parameter order; the
     * else branch reads them back that way.
     */
    constructor(state: ListingState, current: ArrayList<*>, previous: List<*>?) : this(state, previous, current, 29)

    override fun invoke(): Any? {
        when (kind) {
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
            1 -> {
                val registry = first as ScriptResultRegistry
                val requestId = second as String
                val result = third as String
                // The request is removed before it is completed, so a second result for the same
                // id, or a result for an unknown id, is ignored.
                val deferred = registry.pending.remove(requestId) as tw.q_2?
                if (deferred != null) {
                    // A script result that is the literal text "null" is passed on as Kotlin null.
                    val value: Any? = if (result != "null") result else null
                    (deferred as tw.r).b0(value)
                }
                return Unit
            }
            2 -> {
                val released = first as Ref.BooleanRef
                val listeners = second as MutableList<Any?>
                val onReleasedRef = third as Ref.ObjectRef<*>
                // released is set before the listener lookup, so it stays true even when
                // onReleased was never assigned and this throws.
                released.element = true
                val onReleased = onReleasedRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property onReleased has not been initialized")
                listeners.remove(onReleased as Function0<*>)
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
                val host = second as PreDrawHost
                val callback = third as PreDrawCallback
                (if (!observer.isAlive) host.view.viewTreeObserver else observer).removeOnPreDrawListener(callback)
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
            14 -> {
                val availability = first as TrialAvailability
                val activity = second as BookDetailActivity
                val item = third as ProductDetail
                if (availability == TrialAvailability.DISABLED_NOT_SUPPORTED) {
                    Toasts.show(R.string.trial_not_supported_toast)
                } else {
                    activity.startTrial(item)
                }
                return Unit
            }
            15 -> {
                val activity = first as BookDetailActivity
                val item = second as ProductDetail
                val shelfState = third as ShelfState
                // currentProductId is set before any check, so it changes even when the tap does
                // nothing.
                val controller = activity.trialController.value as TrialShelfController
                // The result callback reaches the activity only through a WeakReference, so a
                // request still running does not keep the activity reachable.
                val reference = WeakReference(activity)
                val onResult = TrialResultCallback(21, reference, item)
                val host = controller.host
                val productId = item.id
                controller.currentProductId = productId
                val store = controller.store
                // Nothing happens while a request for this product is pending or while the shelf
                // button is hidden, so repeated taps never start a second request.
                if (store.pending(productId) == null && shelfState != ShelfState.HIDDEN) {
                    if (!NetworkState.isConnected()) {
                        val context: Context? = host.activity()
                        if (context != null) {
                            val message = context.getString(R.string.no_network_connect)
                            val builder = com.bumptech.glide.d_2.d0(context)
                            builder.title = "提示"
                            builder.message = message
                            // The offline dialog cannot be dismissed by tapping outside; only its
                            // confirm action closes it.
                            builder.cancelable = false
                            val handle = DialogHelper.attach(builder)
                            builder.onConfirm = DismissAction(3, handle)
                            DialogHelper.show(builder)
                        }
                    } else {
                        val inShelf = ShelfState.IN_SHELF
                        // Removing from the purchased shelf needs confirmation; the confirm action
                        // runs kind 18 with the same controller, item and callback.
                        if (shelfState == inShelf) {
                            val onConfirm = SwitchTask(controller, item, onResult, 18)
                            val onCancel = NoOpAction(7)
                            val hostActivity = host.activity()
                            if (hostActivity != null) {
                                ConfirmDialog(
                                    hostActivity, onConfirm, onCancel,
                                    ConfirmDialogText(
                                        R.string.trial_remove_from_purchased_shelf_title,
                                        R.string.trial_remove_from_purchased_shelf_confirm,
                                        R.string.trial_remove_from_purchased_shelf_subtitle,
                                        false
                                    )
                                ).show()
                            }
                        } else {
                            if (!AppGraph.get().account.session.isLoggedIn()) {
                                val hostActivity = host.activity()
                                if (hostActivity != null) {
                                    LoginLauncher.start(hostActivity, null, 6)
                                }
                            } else {
                                val startedAt = SystemClock.elapsedRealtime()
                                val tags = TrialShelfController.tagsOf(item)
                                // An item with any package items is reported as "package",
                                // otherwise as "book".
                                val itemType = if (!item.packageItems.isEmpty()) "package" else "book"
                                // The request is registered in the store before the coroutine
                                // starts, so a tap arriving meanwhile sees it as pending.
                                val request = store.begin(productId, inShelf, onResult)
                                tw.d0_2.C(
                                    store.scope, AppDispatchers.io, null,
                                    TrialShelfTask(request, controller, item, tags, itemType, startedAt, null, 0), 2
                                )
                            }
                        }
                    }
                }
                return Unit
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
            18 -> {
                val controller = first as TrialShelfController
                val item = second as ProductDetail
                val onResult = third as TrialResultCallback
                val store = controller.store
                val productId = item.id
                // Pending is checked again because the confirm dialog can be answered after
                // another request for the same product has started.
                if (store.pending(productId) == null) {
                    val startedAt = SystemClock.elapsedRealtime()
                    val tags = TrialShelfController.tagsOf(item)
                    val itemType = if (!item.packageItems.isEmpty()) "package" else "book"
                    // Unlike kind 15, this request targets NOT_IN_SHELF.
                    val request = store.begin(productId, ShelfState.NOT_IN_SHELF, onResult)
                    tw.d0_2.C(
                        store.scope, AppDispatchers.io, null,
                        TrialShelfTask(request, controller, item, tags, itemType, startedAt, null, 1), 2
                    )
                }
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
                    pending = ws.q_2.J0(rest, iy.d_2.y(t1.c_2(start, null, key)))
                }
                return t1.a_2(ws.q_2.J0(pending, groups))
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
            28 -> {
                val walletSync = first as WalletSync
                val owner = second as Account
                val balance = third as WalletBalance
                val walletCache = (walletSync.repositories as RepositoryGraph).walletCache
                val ownerUserId = owner.userId
                val storage = walletCache.storage as KeyValueStore
                // One entry per user, e.g. userId 42 gives "wallet_balance_42"; each save
                // overwrites the previous balance.
                val key = "wallet_balance_" + ownerUserId
                val json = JsonProvider.json
                storage.putString(key, json.c(WalletBalance.serializer() as kotlinx.serialization.KSerializer<Any?>, balance))
                return Unit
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
    }
}
