package app.analytics

import androidx.compose.animation.core.AnimationScope
import app.config.ClientConfig
import app.config.ScrollSession as ScrollDispatcher
import app.config.Thresholds
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import app.reader5.FixedPoint
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.NetworkMeteredState
import app.util9.PurchaseAnalyticsContext
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import app.util11.DraggableState
import bridge.OverloadMarker
import app.alipay.OrderPaymentManager
import collectionutil.CollectionLookups
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.g5_2
import com.stripe.android.ConfirmStripeIntentParamsFactory
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.link.LinkScreen
import com.stripe.android.link.injection.NativeLinkComponent
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.signup.SignUpViewModel
import com.stripe.android.link.ui.updatecard.UpdateCardScreenViewModel
import com.stripe.android.link.ui.wallet.WalletViewModel
import com.stripe.android.link.verification.DefaultLinkInlineInteractor
import com.stripe.android.link.verification.LinkInlineState
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.AndroidVerificationObject
import com.stripe.android.paymentelement.confirmation.intent.ConfirmationTokenConfirmationInterceptor
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.DecorationTapHandler2
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.FixedPagingView
import com.pelnetec.talnenia.ui.reader.readium.FixedSpreadController
import com.pelnetec.talnenia.ui.reader.readium.NoteFoldWindow
import com.pelnetec.talnenia.ui.reader.readium.PageSide
import com.pelnetec.talnenia.ui.reader.readium.ReaderDataState
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRouter
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookmarkPagePosition
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.constants.DownloadState
import constants.NoteState
import credentialcallback.CredentialCallback
import credentialintent.ReceiverExtras
import credentialutil.CallbackRunnable
import credentialutil.CancellationChecks
import app.sync3.FileDownloadRepository
import data.SyncClient
import db.MapperAdapter
import db.NoteListQuery
import dbutil.Transactions
import dispatch.DispatchSession
import dispatch.MessageDispatcher
import app.drm.migration.DrmV1MigrationManager
import app.drm.migration.MigrationBook
import app.drm.migration.MigrationSession
import com.pelnetec.talnenia.entity.NoteEntity
import entity.SyncCredentials
import entity.SyncEntry
import app.network2.ErrorWrapper
import flows.BookFlow
import geometry.PackedOffset
import gestures.OffsetTransform
import ids.IdGenerator
import app.text.TapListener
import launch.ResultLauncher
import navigation.OrderNavigator
import notes.NoteListMapperRef
import notes.NoteRepository
import notes.NoteSaveAction
import orderhost.OrderHostHolder
import com.pelnetec.talnenia.entity.user.InPaymentOrderEntity
import prefs.OptionalValue
import prefs.SettingKey
import presentation.PageAlignment
import entity.store.serializers.LinkedPurchaseConfirmationContext
import entity.store.serializers.ProductDetail2
import app.quote.QuoteImageEditorQuery
import app.diagnostics2.ResultKind
import sequenceutil.SequenceLists
import signin.SignInController
import signinresult.SignInResult
import tasks.DownloadAttempt
import textsplit.ParagraphSequence
import textutil.TextMatch
import time.AppTimeZones
import app.support.TimestampFormatter
import app.dialog.DialogResultCallback
import app.vault.UserScope
import viewmodel.ViewModelExtras
import viewport.PageLayoutItem
import viewport.PageLayoutList
import app.reader5.ReaderViewportWindowSlice
import app.reader5.SpanList
import java.io.File
import java.util.TimeZone
import java.util.concurrent.Executor
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

/** Members of TrackingLambda that nothing in the app calls; moved out unchanged: they need Stripe Link, Google measurement and credentials internals, and classes that exist nowhere (SessionAuthHost, app.analytics.ActionKind, OffsetTransform, OrderPaymentManager, NoteRepository, SettingKey ...) or members that exist nowhere (ReadiumPageView.pageIndex/nativeScale/loadState). */
private class TrackingLambdaPending(
    private val captured1: Any?,
    private val captured2: Any?,
    private val captured3: Any?,
    private val captured4: Any?,
    private val selector: Int
) {

    /**
     * The marker is not stored. It only gives this constructor a distinct signature; the others
     * are captured in order under selector 20.
     */
    constructor(
        previous: Ref.LongRef,
        transform: OffsetTransform,
        velocity: Ref.LongRef,
        started: Ref.BooleanRef,
        marker: OverloadMarker
    ) : this(previous, transform, velocity, started, 20)

    // Branches of invoke() whose selectors nothing constructs (only selector 18 is built, in ScrollSettleAnimation):
    fun invoke(p: Any?): Any? {
        when (selector) {
            14 -> {
                val phase = captured1 as String
                val touch = captured2 as FixedPoint
                val page = captured3 as ReadiumPageView
                val paging = captured4 as FixedPagingView
                val map = p as MutableMap<String, Any?>
                map["e_phase"] = phase
                map["n_touch_x"] = touch.x
                map["n_touch_y"] = touch.y
                map["n_page_index"] = page.pageIndex
                // The zoom state is read separately for each field, so the three values come from
                // three calls.
                map["n_scale"] = paging.getZoomState().scale
                map["n_pan_x"] = paging.getZoomState().panX
                map["n_pan_y"] = paging.getZoomState().panY
                val view = page.webView
                map["n_web_x"] = view.x
                map["n_web_y"] = view.y
                map["n_web_w"] = view.layoutParams.width
                map["n_web_h"] = view.layoutParams.height
                map["n_native_scale"] = page.nativeScale
                map["n_layer_scale"] = view.scaleX
                // The identity hash tells `WebView` instances apart within a session. It is not a
                // stable id.
                map["n_wv_id"] = System.identityHashCode(view)
                map["b_ready"] = page.loadState.ready
                map["n_scroll_x"] = view.scrollX
                map["n_scroll_y"] = view.scrollY
                return Unit
            }

            2 -> {
                val action = captured1 as ActionKind
                val network = captured2 as NetworkMeteredState
                val choice = captured3 as MeteredWaitPolicy?
                val callbacks = captured4 as ConsentFile
                val map = p as MutableMap<String, Any?>
                map["e_action"] = action.id
                map["e_network"] = network.name.lowercase()
                if (choice != null) {
                    map["e_choice"] = choice.name.lowercase()
                }
                val remaining = callbacks.remainingBytes
                // A null or negative byte count leaves the field out.
                if (remaining != null && remaining >= 0) {
                    map["n_bytes_remaining"] = remaining
                }
                return Unit
            }

            0 -> {
                val session = captured1 as SessionAuthHost
                val result = captured2 as ResultKind
                val decision = captured3 as AudioResult
                val error = captured4 as Function0<Throwable>?
                val map = p as MutableMap<String, Any?>
                // Origin tags go in first, so the event fields below win on a key clash.
                session.putOriginTags(map)
                map["e_result"] = result.id
                map["e_decision"] = decision.id
                map["n_elapsed_ms"] = (session.host as DialogResultCallback).elapsedMillis()
                if (error != null) {
                    // The error supplier is invoked only when present, at the moment the event is
                    // filled.
                    map["e_error"] = ErrorWrapper.buildErrorTag(error())
                }
                return Unit
            }

            4 -> {
                val textSource = captured1 as QuoteImageEditorQuery
                val textLoader = captured2 as QuoteImageEditorQuery
                val truncated = captured3 as QuoteImageEditorQuery
                val hasQr = captured4 as QuoteImageEditorQuery
                val map = p as MutableMap<String, Any?>
                // Each supplier is invoked exactly once, in this order.
                map["e_source"] = textSource()
                val text = textLoader() as String
                map["n_text_length"] = text.length
                // The paragraph count is measured on the same loaded text as `n_text_length`.
                map["n_paragraphs"] = SequenceLists.toList(ParagraphSequence(5, text)).size
                map["b_truncated"] = truncated()
                map["b_has_qr"] = hasQr()
                return Unit
            }

            6 -> {
                val book = captured1 as MigrationBook
                val migration = captured2 as DrmV1MigrationManager
                val directory = captured3 as File
                val session = captured4 as MigrationSession
                val repository = p as FileDownloadRepository
                // Returns false when there is no download record, no resolvable package, or the
                // download is not complete. Note that `resolveFile` runs before the state check.
                val download = repository.findFile(book.fileId) ?: return false
                val pkg =
                    migration.dependencies.storageMigrationJob.resolveFile(directory, session.user, book.resourceId, "full", true)
                        ?: return false
                if (download.state != DownloadState.COMPLETE) {
                    return false
                }
                val localPath: String = download.localPath()
                val canonical = File(localPath).canonicalFile
                // Both sides are canonicalised so that relative segments and links resolve before
                // comparing. This can throw an `IOException` from `java.io.File`.
                return canonical == File(directory, pkg.relativePath).canonicalFile
            }

            // The library calls below get the four captures in order, with the invocation argument
            // last.
            7 -> return LinkControllerInteractor.k(
                captured1 as LinkControllerInteractor,
                captured2 as String,
                captured3 as Function2<*, *, *>,
                captured4 as ResultLauncher,
                p as LinkConfiguration
            )

            8 -> return SignUpViewModel.Companion.a(
                captured1 as NativeLinkComponent,
                captured2 as Function1<*, *>,
                captured3 as Function1<*, *>,
                captured4 as Function1<*, *>,
                p as ViewModelExtras
            )

            9 -> return UpdateCardScreenViewModel.Companion.a(
                captured1 as NativeLinkComponent,
                captured2 as Function1<*, *>,
                captured3 as String,
                captured4 as LinkScreen.UpdateCard.BillingDetailsUpdateFlow,
                p as ViewModelExtras
            )

            10 -> return WalletViewModel.Companion.a(
                captured1 as NativeLinkComponent,
                captured2 as LinkAccount,
                captured3 as Function1<*, *>,
                captured4 as Function1<*, *>,
                p as ViewModelExtras
            )

            11 -> return DefaultLinkInlineInteractor.h(
                captured1 as DefaultLinkInlineInteractor,
                captured2 as LinkAccount,
                captured3 as LinkConfiguration,
                captured4 as PaymentMethodMetadata,
                p as LinkInlineState
            )

            12 -> return ConfirmationTokenConfirmationInterceptor.a(
                captured1 as String,
                captured2 as String,
                captured3 as AndroidVerificationObject,
                captured4 as ConfirmationTokenConfirmationInterceptor,
                p as ConfirmStripeIntentParamsFactory
            )

            13 -> {
                val host = captured1 as FixedPageHost
                val linkTap = captured2 as TapListener
                val router = captured3 as ReaderLinkRouter
                val tapHandler = captured4 as DecorationTapHandler2
                val context = p as Context
                val appContext = host.context
                val spine = host.spine
                val readiumSession = host.readiumSession
                // A locator with no matching index starts at page 0.
                val index = host.indexOfLocator(host.locator.href) ?: 0
                val spreadController = FixedSpreadController(host, linkTap, router, tapHandler)
                val size = spine.size
                val resourceServer = host.resourceServer
                val groups = spine.indices
                // One entry is added per spine index, in spine order, so entry i describes page i.
                // The 10 is only an initial capacity.
                val items = ArrayList<PageSide>(10)
                val iterator = groups.iterator()
                while (iterator.hasNext()) {
                    val pageIndex = iterator.nextInt()
                    val direction =
                        ((host.readiumSession.layout.pages as PageLayoutList).items[pageIndex] as PageLayoutItem).alignment
                    val isCenter = direction == PageAlignment.CENTER
                    // Left pages map to -1, right pages to 1, everything else to 0.
                    val side = when (direction) {
                        PageAlignment.LEFT -> -1
                        PageAlignment.RIGHT -> 1
                        else -> 0
                    }
                    items.add(PageSide(side, isCenter))
                }
                // The view is stored on the host before it is returned, so the host and the caller
                // hold the same instance.
                host.navigator = FixedPagingView(appContext, readiumSession, index, spreadController, size, resourceServer, items)
                return host.navigator
            }

            16 -> {
                val trigger = captured1 as String
                val outcome = captured2 as String
                val activity = captured3 as ReadiumReaderActivity
                val note = captured4 as NoteFoldWindow?
                val map = p as MutableMap<String, Any?>
                val set = ReadiumReaderActivity.SHARED_SET
                map["e_trigger"] = trigger
                map["e_outcome"] = outcome
                map["b_scroll"] = activity.isScrollMode()
                val windowName: String
                if (activity.isScrollMode()) {
                    val pair = activity.scrollWindow
                    val spans = pair?.second as SpanList?
                    val slice = if (spans != null) {
                        CollectionLookups.elementOrNull(spans.slices) as ReaderViewportWindowSlice?
                    } else {
                        null
                    }
                    val name = slice?.kind?.name
                    if (name != null) {
                        windowName = name.lowercase()
                    } else {
                        windowName = "none"
                    }
                } else {
                    windowName = "page"
                }
                map["e_window"] = windowName
                // -1 marks an absent note window in both counts.
                map["n_spine"] = if (note != null) note.spineIndex else -1
                map["n_notes"] = if (note != null) note.notes.size else -1
                map["n_latest_generation"] = activity.latestGeneration
                map["n_data_revision"] =
                    ((activity.readerData.stateFlow as BookFlow).state.value as ReaderDataState).revision
                return Unit
            }

            17 -> {
                val trigger = captured1 as String
                val outcome = captured2 as String
                val activity = captured3 as ReadiumReaderActivity
                val position = captured4 as ReadiumBookmarkPagePosition
                val map = p as MutableMap<String, Any?>
                val set = ReadiumReaderActivity.SHARED_SET
                map["e_trigger"] = trigger
                map["e_outcome"] = outcome
                map["n_latest_generation"] = activity.latestGeneration
                map["n_data_revision"] =
                    ((activity.readerData.stateFlow as BookFlow).state.value as ReaderDataState).revision
                activity.appendPositionInfo(map, position)
                return Unit
            }

            19 -> {
                val activity = captured1 as BookDetailActivity
                val detail = captured2 as ProductDetail2
                val context = captured3 as PurchaseAnalyticsContext
                val scope = captured4 as UserScope
                val confirmation = p as LinkedPurchaseConfirmationContext
                val defaultMode = BookDetailActivity.DEFAULT_MODE
                val helper = activity.orderPaymentHelper
                val productIds = confirmation.productIds
                // The product ids are copied into a new list before being handed to checkout.
                helper.startCheckout(detail, ArrayList(productIds), context, confirmation, scope)
                return Unit
            }

            20 -> {
                val first = captured1 as Ref.LongRef
                val mapper = captured2 as OffsetTransform
                val second = captured3 as Ref.LongRef
                val flag = captured4 as Ref.BooleanRef
                val state = p as DraggableState
                // Offsets are packed with the x float's bits in the high 32 bits and the y float's
                // bits in the low 32 bits. The delta is taken against the previous packed value
                // before `first` is overwritten, so each call measures only the movement since the
                // last call.
                val delta = PackedOffset.subtract((state.valueState.value as PackedOffset).packedValue, first.element)
                val mapped = mapper.transform(delta)
                first.element = (state.valueState.value as PackedOffset).packedValue
                // Velocity is converted to a packed offset and stored for the caller. It plays no
                // part in the cancel decision below.
                second.element = (state.converter.fromVector.invoke(state.velocityVector) as PackedOffset).packedValue
                // After the first frame, cancel once each axis either barely moved or differs from the transformed delta.
                val xBits = (delta shr 32).toInt()
                val xStopped = Math.abs(Float.fromBits(xBits)) <= 0.5f ||
                    Math.abs(Float.fromBits(xBits) - Float.fromBits((mapped shr 32).toInt())) > 0.5f
                val yBits = (delta and 0xffffffffL).toInt()
                val yStopped = Math.abs(Float.fromBits(yBits)) <= 0.5f ||
                    Math.abs(Float.fromBits(yBits) - Float.fromBits((0xffffffffL and mapped).toInt())) > 0.5f
                // The flag is set after the check, so the first call never cancels. From the
                // second call on, cancelling needs both axes to meet the stop test.
                if (flag.element && xStopped && yStopped) state.cancel()
                flag.element = true
                return Unit
            }

            21 -> {
                val signal = captured1 as CancellationSignal
                val credential = captured2 as SignInController
                val context: Context = credential.context
                val executor = captured3 as Executor
                val handler = captured4 as CredentialCallback
                val pending = p as SignInResult
                val unit: Unit
                // A request cancelled before launch starts nothing and reports nothing.
                if (CancellationChecks.isCancelled(signal)) {
                    unit = Unit
                } else {
                    val intent = Intent(context, HiddenActivity::class.java)
                    ReceiverExtras.attach(credential.resultReceiver, intent, "BEGIN_SIGN_IN")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", pending.pendingIntent)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // A failed launch is reported on the executor, and only if the request was
                        // not cancelled in the meantime.
                        if (!CancellationChecks.isCancelled(signal)) executor.execute(CallbackRunnable(handler, 8))
                    }
                    unit = Unit
                }
                return unit
            }

            22 -> {
                val callbacks = captured1 as DownloadCallbacks
                val token = captured2
                val attempt = captured3 as DownloadAttempt?
                val finish = captured4 as Function0<Unit>
                val error = p as Throwable?
                if (callbacks.currentToken === token) {
                    attempt?.cancel()
                    callbacks.currentRequest = null
                    callbacks.currentToken = null
                    callbacks.currentListener = null
                    callbacks.currentTask = null
                    // All current-* fields are cleared before the running flag drops and `finish`
                    // runs.
                    callbacks.setRunning(false)
                    finish()
                }
                return Unit
            }

            23 -> {
                val activity = captured1 as OrderHostHolder
                val detail = captured2 as ProductDetail2
                val context = captured3 as PurchaseAnalyticsContext
                val scope = captured4 as UserScope
                val confirmation = p as LinkedPurchaseConfirmationContext
                val extraKey = OrderConfirmActivity.EXTRA_KEY
                OrderNavigator.openOrderConfirm(activity.hostActivity, detail, -1L, context, confirmation, scope)
                return Unit
            }

            24 -> {
                // Merges the overlapping notes of this page into the given note and marks the merged ones deleted.
                val resourceId = captured1 as String
                val pagePath = captured2 as String
                val note = captured3 as NoteEntity
                val client = captured4 as SyncClient
                // A null repository skips the query, so no merge happens.
                val repo = p as NoteRepository?
                val list: ArrayList<NoteEntity>?
                if (repo != null) {
                    val start = note.startOffset
                    val end = note.endOffset
                    val database = repo.database
                    val value = NoteState.NORMAL.value
                    val factory = NoteEntity.Companion
                    val mapper = NoteListMapperRef(
                        18,
                        factory,
                        NoteEntity.Companion::class.java,
                        "mapperGetNoteListData",
                        "mapperGetNoteListData(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IIJJLjava/lang/String;Ljava/lang/String;)Lcom/pelnetec/talnenia/entity/NoteEntity;",
                        0,
                        0
                    )
                    val cursorMapper = MapperAdapter(mapper, 2)
                    list = NoteListQuery(
                        database,
                        resourceId,
                        pagePath,
                        start,
                        end,
                        value,
                        cursorMapper
                    ).executeAsList()
                } else {
                    list = null
                }
                if (list != null && !list.isEmpty()) {
                    val builder = StringBuilder()
                    val mergedIds = ArrayList<String>()
                    var start = note.startOffset
                    var end = note.endOffset
                    var createTime = note.createTime
                    // The merge is skipped when the only overlapping entry is the note itself,
                    // matched by id.
                    if (list.size != 1 || !TextMatch.sameText(list[0].id, note.id, false)) {
                        for (other in list) {
                            val otherStart = other.startOffset
                            // The overlap test is strict, so ranges that only touch are not
                            // merged. For a note at 10..20, an entry at 15..30 widens it to
                            // 10..30, but an entry at 20..25 is left alone.
                            if (otherStart < end && other.endOffset > start) {
                                start = Math.min(otherStart, start)
                                end = Math.max(other.endOffset, end)
                                createTime = Math.min(other.createTime, createTime)
                                val text = other.noteText
                                if (text != null && text.length != 0) {
                                    builder.append(other.noteText + "\n\n")
                                    // Returning null here happens before any entry is marked
                                    // deleted or saved. Texts over 20000 characters therefore
                                    // leave the stored notes untouched.
                                    if (builder.length > 20000) {
                                        return null
                                    }
                                }
                                // Each merged entry must have a non-null id. The note's own id is
                                // included when the query returned it, so its old row is marked
                                // deleted too.
                                val otherId = other.id!!
                                mergedIds.add(otherId)
                            }
                        }
                        val iterator = mergedIds.iterator()
                        while (iterator.hasNext()) {
                            val mergedId = iterator.next()
                            if (repo != null) {
                                // Deletions run one by one outside the transaction. Only the save
                                // of the merged note runs inside one.
                                repo.updateNoteStatus(NoteState.DELETED.value, mergedId)
                            }
                        }
                        note.id = ""
                        note.startOffset = start
                        note.endOffset = end
                        note.createTime = createTime
                        val zone: TimeZone = AppTimeZones.DEFAULT
                        note.updateTime = System.currentTimeMillis()
                        // The text is rebuilt only from the query results, each followed by a
                        // blank line. Text on the note that is absent from those results is
                        // replaced.
                        note.noteText = builder.toString()
                        note.id = IdGenerator.newId()
                        if (repo != null) {
                            Transactions.runInTransaction(repo.database, NoteSaveAction(note, repo, 0))
                        }
                    }
                }
                // The note is changed in place and returned. With no repository or no overlaps, it
                // comes back unchanged.
                return note
            }

            25 -> {
                val userScope = captured1 as UserScope
                val payment = captured2 as OrderPaymentManager
                val pending = captured3 as ArrayList<*>
                val purchase = captured4 as PurchaseAnalyticsContext
                val order = p as InPaymentOrderEntity
                val unit: Unit
                // Nothing happens unless the user is logged in and payment can resume.
                if (userScope.isLoggedIn() && payment.canResume()) {
                    val extraKey = OrderConfirmActivity.EXTRA_KEY
                    val host = payment.hostActivity
                    val orderId = order.orderId
                    OrderPaymentManager.recordPending(pending, userScope)
                    OrderNavigator.openOrder(host, null, orderId, purchase, null, userScope, 32)
                    unit = Unit
                } else {
                    unit = Unit
                }
                return unit
            }

            26 -> {
                val payment = captured1 as OrderPaymentManager
                val detail = captured2 as ProductDetail2
                val pending = captured3 as Ref.ObjectRef<*>
                val userScope = captured4 as UserScope
                val confirmation = p as LinkedPurchaseConfirmationContext
                val extraKey = OrderConfirmActivity.EXTRA_KEY
                val host = payment.hostActivity
                // `pending.element` must hold an `ArrayList` by the time this runs.
                OrderPaymentManager.recordPending(pending.element as ArrayList<*>, userScope)
                OrderNavigator.openOrder(host, detail, 0L, null, confirmation, userScope, 4)
                return Unit
            }

            27 -> {
                val payment = captured1 as OrderPaymentManager
                val first = captured2 as ArrayList<*>
                val second = captured3 as ArrayList<*>
                val userScope = captured4 as UserScope
                val error = p as Throwable?
                payment.handleFailure(first, second, userScope)
                return Unit
            }

            28 -> {
                val client = captured1 as MessageDispatcher
                val session = captured2 as DispatchSession
                val entry = captured3 as SyncEntry
                val credentials = captured4 as SyncCredentials
                val deliver = p as Function1<Any?, Unit>
                // The request target must be a `String` at dispatch time.
                client.dispatch(session.request.target as String, entry, credentials, deliver)
                return Unit
            }

            // Selector 18, moved from TrackingLambda: built only by app/config/ScrollSettleAnimation.kt,
            // which nothing builds (Compose's scroll internals; ClientConfig.scrollBy is in ClientConfigPending.kt).
            18 -> {
                val offset = captured1 as Ref.FloatRef
                val config = captured2 as ClientConfig
                val dispatcher = captured3 as ScrollDispatcher
                val placeholder = captured4 as LambdaDispatcher
                val state = p as AnimationScope<*, *>
                // The delta is the dragged value minus the offset already applied, so only new
                // movement is handed on.
                val delta = (state.value as Number).toFloat() - offset.element
                if (!Thresholds.isNearZero(delta)) {
                    // If the consumer takes less than the delta, the drag stops and the offset is
                    // not advanced. For a delta of 10, a return of 10 leaves 0 and the offset
                    // grows by 10. A return of 6 leaves 4, which cancels.
                    if (!Thresholds.isNearZero(delta - config.scrollBy(dispatcher, delta))) {
                        state.cancelAnimation()
                        return Unit
                    }
                    offset.element += delta
                }
                // This runs with the updated offset, so the drag may still be cancelled after a
                // fully consumed move.
                if (placeholder.invoke(offset.element) as Boolean) state.cancelAnimation()
                return Unit
            }

            else -> {
                // Records the key in its stored set; once the count reaches 30 the oldest stored entry is dropped.
                val timestamps = captured1 as TimestampFormatter
                val key = captured2 as String
                val value = captured3 as String
                val setKey = captured4 as SettingKey
                val settings = p as OptionalValue
                val zero: Long = 0L
                // When the key repeats the last recorded key, the count is left as is. The entry
                // is re-recorded only if its stored name differs from the new value.
                if ((g5_2.p(settings, TimestampFormatter.LAST_KEY, "") as String).equals(key)) {
                    val existing = timestamps.findEntry(settings, key)
                    if (existing != null && existing.name != value) {
                        synchronized(timestamps) {
                            timestamps.removeEntry(settings, key)
                            val collection = g5_2.p(settings, setKey, HashSet<String>()) as Collection<String>
                            val set = HashSet(collection)
                            set.add(key)
                            settings.putSet(setKey, set)
                        }
                    }
                } else {
                    val countKey = TimestampFormatter.COUNT_KEY
                    var count = g5_2.p(settings, countKey, zero) as Long
                    // Trimming happens only when the next count would be exactly 30.
                    if (count + 1L == 30L) {
                        synchronized(timestamps) {
                            // The count is taken again inside the lock, and the decrement is based
                            // on that value. For 29, one entry is trimmed, 28 is written, and 29
                            // is written after the key is added.
                            val storedCount = g5_2.p(settings, countKey, zero) as Long
                            var oldestKeyName = ""
                            var oldestSet: Set<String> = HashSet<String>()
                            var oldestEntry: String? = null
                            for (entry in settings.asMap().entries) {
                                if (entry.value is Set<*>) {
                                    val stored = entry.value as Set<String>
                                    for (candidate in stored) {
                                        // The strict comparison picks the lexicographically
                                        // smallest string across every set-valued setting. On
                                        // ties, the first one found is kept.
                                        if (oldestEntry == null || oldestEntry.compareTo(candidate) > 0) {
                                            oldestKeyName = (entry.key as SettingKey).name
                                            oldestEntry = candidate
                                            oldestSet = stored
                                        }
                                    }
                                }
                            }
                            val trimmedSet = HashSet<String?>(oldestSet)
                            trimmedSet.remove(oldestEntry)
                            settings.putSet(b4_2.H(oldestKeyName), trimmedSet)
                            val currentCountKey = TimestampFormatter.COUNT_KEY
                            count = storedCount - 1L
                            settings.putValue(currentCountKey, count)
                        }
                    }
                    val collection = g5_2.p(settings, setKey, HashSet<String>()) as Collection<String>
                    val set = HashSet(collection)
                    set.add(key)
                    settings.putSet(setKey, set)
                    // The count and the last key are written only after the key is in its set.
                    settings.putValue(TimestampFormatter.COUNT_KEY, count + 1L)
                    settings.putValue(TimestampFormatter.LAST_KEY, key)
                }
                // This branch always returns null.
                return null
            }
        }
    }
}
