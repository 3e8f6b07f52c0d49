package app.analytics

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import app.channels.DeltaChannel
import app.collections.ListLambda
import app.compose.ComposableEvent
import app.composition.LocalValues
import app.composition.ViewSettings
import app.config.ClientConfig
import app.config.MouseWheelDelta
import app.config.SpanGauge
import app.config.Thresholds
import app.contract.ResultContract
import app.diagnostics2.ResultKind
import app.dispatch.TaggedHolder
import app.drawing.DrawScopes
import app.entity.BookType
import app.geometry.Bounds
import app.graphics.PaintBrush
import app.lambdas.IndexedLambda
import app.launcher.LauncherDisposable
import app.launcher.LauncherHolder
import app.lazylist.ListContent
import app.lazylist.ListScope
import app.navhost.DestinationNavigator
import app.navigation.NavBackStackEntry
import app.node.ComposeNodeLookup
import app.node.DrawingScope
import app.player.PlayerState
import app.reader5.ModeSwitchDecision
import app.reader5.PublicationProfile
import app.reader5.ReaderViewMode
import app.realm.core.ListValueAccessor
import app.realm.core.RealmAnyImpl
import app.realm.core.RealmCopier
import app.realm.dynamic.DynamicObject
import app.realm.policy.ImportPolicy
import app.realm.refs.ObjectRefs
import app.realm.types.RealmAnyValue
import app.realm.types.RealmEntity
import app.realm.types.TypedObject
import app.registry.ResultRegistry
import app.state.StateHolder
import app.textfield.CursorBlink
import app.textfield.InputNodeHolder
import app.textfield.InputRequest
import app.textinput.InputOptions
import app.textinput.SelectionState
import app.textinput.TextOffsetMapping
import app.textstate.CursorDefaults
import app.textstate.FieldState
import app.dialog.DialogResultCallback
import app.contact.AuthClient
import app.contact.Session
import app.tts2.ChapterListItem
import app.tts2.PlayerPalette
import com.stripe.android.challenge.confirmation.ConfirmationChallengeBridgeHandler
import com.stripe.android.challenge.confirmation.a
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.paymentsheet.CustomerStateHolder
import com.stripe.android.paymentsheet.repositories.PaymentMethodMessagePromotionsHelper
import com.stripe.android.paymentsheet.verticalmode.BankFormInteractor
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.pelnetec.talnenia.ui.reader.readium.ErrorEvents
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import com.pelnetec.talnenia.ui.reader.readium.ReadiumBookmarkPagePosition
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import db.SqlStatement
import io.github.zentelin.krdb.internal.interop.RealmObjectInterop
import io.github.zentelin.krdb.internal.interop.e0_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.w_2
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.round

/**
 * `Function1` whose body is selected by [kind]; each case reads the five captured values.
 */

/**
 * Members of LambdaDispatcher that nothing in the app calls; moved out unchanged: they need Stripe
 * paymentsheet, Realm (krdb) interop and Compose internals, or classes that exist nowhere. The only
 * constructor calls in the project build kinds 0 (androidx/lifecycle/z_2.kt) and 6. Kind 6 is built
 * only by app/config/ScrollSettleAnimation.kt, which nothing builds and which needs ClientConfig's
 * wheel-scrolling role (Compose's mouse-wheel internals, already in ClientConfigPending.kt); kind 6
 * itself needs SpanGauge and DeltaChannel, which exist nowhere.
 */
// Old header: class LambdaDispatcher(first, second, third, fourth, fifth, kind: Int) : Function1<Any?, Any?> {
private class LambdaDispatcherPending(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Fields are filled out of argument order: h4 and h5 become first and second, and h1, h2, h3
     * shift to third, fourth and fifth.
     */
    constructor(h1: Any?, h2: Any?, h3: Any?, h4: String?, h5: String?, kind: Int) : this(h4, h5, h1, h2, h3, kind)
    /**
     * The string s becomes first, c and d move to second and third, and e and f keep the fourth
     * and fifth slots.
     */
    constructor(c: Any?, d: Any?, s: String?, e: Any?, f: Any?, kind: Int) : this(s, c, d, e, f, kind)
    /**
     * Always builds kind 10, which reads the client from third, so s and t land in first and
     * second as file id and token.
     */
    constructor(fi: AuthClient?, s: String?, t: String?, be: BookType?, b: ByteArray?) : this(s, t, fi, be, b, 10)

    /**
     * Every case casts the captured fields to fixed types, so a field holding another type makes
     * that case throw ClassCastException.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            1 -> a(
                third as Function1<Any?, Unit>,
                fourth as () -> Unit,
                fifth as ConfirmationChallengeBridgeHandler,
                first as String,
                second as String,
                p1 as Context,
            )
            2 -> DefaultPaymentMethodVerticalLayoutInteractor.f(
                first as BaseSheetViewModel,
                second as PaymentMethodMetadata,
                third as CustomerStateHolder,
                fourth as BankFormInteractor,
                fifth as PaymentMethodMessagePromotionsHelper,
                p1 as String,
            )
            3 -> {
                val status = first as String?
                val expected = second as Boolean?
                val existing = third as Boolean?
                val activity = fourth as ReadiumReaderActivity
                val position = fifth as ReadiumBookmarkPagePosition
                (p1 as MutableMap<String, Any?>).apply {
                    // status is written even when null, while the two flags below are left out of
                    // the map entirely when null.
                    put("e_outcome", status)
                    expected?.let { put("b_icon_selected", it) }
                    existing?.let { put("b_existing", it) }
                    activity.putBookmarkContext(this, position)
                }
                Unit
            }
            4 -> {
                val d = first as ModeSwitchDecision
                val activity = second as ReadiumReaderActivity
                val target = third as ReaderViewMode
                val profile = fourth as PublicationProfile?
                val container = fifth as FrameLayout?
                (p1 as MutableMap<String, Any?>).apply {
                    // Every value goes through toDiagnosticToken, including the "unknown"
                    // fallbacks used when profile is null.
                    val ds = ErrorEvents.toDiagnosticToken(d.name)
                    // The from mode is read from the activity when the lambda runs, not captured
                    // with the decision.
                    val fr = ErrorEvents.toDiagnosticToken(activity.viewMode.serializedValue)
                    val to = ErrorEvents.toDiagnosticToken(target.serializedValue)
                    val layout = ErrorEvents.toDiagnosticToken(profile?.renderingLayout?.name ?: "unknown")
                    val cap = ErrorEvents.toDiagnosticToken(profile?.textCapability?.name ?: "unknown")
                    // This is the renderer selectRendererType picks for the target mode, not for
                    // the mode currently shown.
                    val impl =
                        ErrorEvents.toDiagnosticToken(
                            profile?.let { ReaderSupport.selectRendererType(it.renderingLayout, target).name }
                                ?: "unknown",
                        )
                    // putAll replaces any of these keys already in the map, and a null container
                    // reports 0 for both dimensions.
                    putAll(
                        mapOf(
                            "e_decision" to ds,
                            "e_from" to fr,
                            "e_to" to to,
                            "e_layout" to layout,
                            "e_text_capability" to cap,
                            "e_implementation" to impl,
                            "b_navigator_attached" to activity.navigatorAttached,
                            "b_publication_ready" to (activity.publication != null),
                            "b_scroll_available" to activity.scrollAvailable,
                            "b_tts_active" to (ReadiumReaderActivity.ttsState() != PlayerState.IDLE),
                            "b_switch_in_progress" to activity.switchInProgress,
                            "n_container_w" to (container?.width ?: 0),
                            "n_container_h" to (container?.height ?: 0),
                        ),
                    )
                }
                Unit
            }
            5 -> {
                // The Ref holders are read when the lambda runs, so the counts include updates
                // made after it was created.
                val total = first as Ref.IntRef
                val scrolled = second as Ref.IntRef
                val miss = third as Ref.IntRef
                val decorations = fourth as List<*>
                val flags = fifth as List<*>
                (p1 as MutableMap<String, Any?>).apply {
                    put("n_total", total.element)
                    put("n_relocated", scrolled.element)
                    put("n_miss", miss.element)
                    put("n_decorations", decorations.size)
                    put("n_flags", flags.size)
                }
                Unit
            }
            6 -> {
                val cfg = first as ClientConfig
                val accumulatedWheel = second as Ref.ObjectRef<MouseWheelDelta>
                val spanDp = third as Ref.FloatRef
                val gauge = fourth as SpanGauge
                val spanDirty = fifth as Ref.BooleanRef
                val span = p1 as Float
                // Pending deltas are drained on each call; when none are pending nothing is
                // updated and false is returned.
                val delta = ClientConfig.drainDeltas(cfg.deltaChannel as DeltaChannel)
                if (delta != null) {
                    // The animation state sees the delta before it is added to the accumulated
                    // wheel value.
                    cfg.updateAnimationState(delta)
                    val next = accumulatedWheel.element.plus(delta)
                    accumulatedWheel.element = next
                    // spanDp is rebuilt from the whole accumulated value, not only from this
                    // delta.
                    spanDp.element = gauge.applyDirection(gauge.toAxis(next.value))
                    // spanDirty is set only when the new span differs from the current one by more
                    // than the near-zero threshold.
                    spanDirty.element = !Thresholds.isNearZero(spanDp.element - span)
                }
                delta != null
            }
            7 -> {
                val key = first as String
                val holder = second as LauncherHolder
                val registry = third as ResultRegistry
                val contract = fourth as ResultContract
                val currentOnResult = fifth as StateHolder
                // holder.launcher is assigned before the disposable is created, so the disposable
                // gets a holder already carrying the new registration.
                holder.launcher =
                    registry.register(key, contract, com.stripe.android.challenge.confirmation.b_2(8, currentOnResult))
                LauncherDisposable(0, holder)
            }
            8 -> {
                val chapters = third as ArrayList<Any?>
                val colors = fourth as PlayerPalette
                val onChapterClick = fifth as Function1<Any?, Unit>
                val activeFile = first as String
                val playbackId = second as String
                val listScope = p1 as ListScope
                val keyFactory = IndexedLambda(25)
                val total = chapters.size
                // total is read once here, and both keys and rows index into the same chapters
                // list.
                val key = ReaderLambda(5, keyFactory, chapters)
                val content = ListLambda(7, chapters)
                ComposableEvent(
                    ChapterListItem(chapters, colors, onChapterClick, activeFile, playbackId, 0),
                    802480018,
                    true,
                ).let { (listScope as ListContent).items(total, key, content, it) }
                Unit
            }
            9 -> {
                val session = second as AuthClient
                val token = third as Session
                val fileId = first as String
                val bookType = fourth as BookType
                val bytes = fifth as ByteArray
                val onResult = p1 as Function1<Any?, Unit>
                // The token comes from the session handle and must be a String or the cast throws;
                // kind 10 passes a token string directly instead.
                session.upload(token.sessionHandle.token as String, fileId, bookType, bytes, onResult)
                Unit
            }
            10 -> {
                val session = third as AuthClient
                val fileId = first as String
                val fileToken = second as String
                val bookType = fourth as BookType
                val bytes = fifth as ByteArray
                val onResult = p1 as Function1<Any?, Unit>
                // second is passed straight through as the token, with no session lookup.
                session.upload(fileId, fileToken, bookType, bytes, onResult)
                Unit
            }
            11 -> {
                val cursorBlink = first as CursorBlink
                val rangeMapping = second as TextOffsetMapping
                val value = third as SelectionState
                val state = fourth as FieldState
                val brush = fifth as PaintBrush
                val scope = p1 as DrawingScope
                // Content is drawn first so the cursor line lands on top of it.
                scope.drawContent()
                val alpha = cursorBlink.alpha.currentValue()
                // A fully transparent blink phase skips both the cursor computation and the
                // drawing.
                if (alpha != 0.0f) {
                    // The high 32 bits of the packed selection give the offset, which is then
                    // mapped into transformed text.
                    val transformedOffset = rangeMapping.originalToTransformed((value.selection shr 32).toInt())
                    val layoutResult = state.layoutResult()
                    val cursorRect =
                        if (layoutResult != null) {
                            layoutResult.layout.cursorRect(transformedOffset)
                        } else {
                            // Without a layout the cursor starts at the origin, and the clamp
                            // below moves it to halfWidth.
                            Bounds(0.0f, 0.0f, 0.0f, 0.0f)
                        }
                    // Thickness is floored to whole pixels with a minimum of 1; for example 2.6 px
                    // becomes 2 and 0.4 px becomes 1.
                    var thickness = floor(scope.toPx(CursorDefaults.thickness))
                    if (thickness < 1.0f) {
                        thickness = 1.0f
                    }
                    val halfWidth = thickness / 2
                    var x = cursorRect.left + halfWidth
                    // The drawing width is the float stored in the high 32 bits of the packed
                    // size; for width 100 and thickness 3, maxX is 98.5.
                    val maxX = Float.fromBits((scope.drawScope.size() shr 32).toInt()) - halfWidth
                    // The upper bound is applied first, so in an area narrower than the thickness
                    // the lower bound halfWidth wins.
                    if (x > maxX) {
                        x = maxX
                    }
                    // Keep the whole line inside the drawing area.
                    val clampedX = if (x < halfWidth) halfWidth else x
                    // Odd widths are centred on half pixels, even widths on whole pixels.
                    val lineX =
                        if (thickness.toInt() % 2 == 1) {
                            // For example, thickness 3 at x 10.2 draws at 10.5.
                            floor(clampedX) + 0.5f
                        } else {
                            // For example, thickness 2 at x 10.6 draws at 11.
                            round(clampedX)
                        }
                    // Each point packs x into the high 32 bits and y into the low 32 bits as raw
                    // float bits; the mask stops the sign of y spreading into x.
                    val start = (lineX.toRawBits().toLong() shl 32) or (cursorRect.top.toRawBits().toLong() and 0xffffffffL)
                    val end = (lineX.toRawBits().toLong() shl 32) or (cursorRect.bottom.toRawBits().toLong() and 0xffffffffL)
                    DrawScopes.drawLine(scope, brush, start, end, thickness, alpha, 432)
                }
                Unit
            }
            12 -> {
                val isFirstEvent = first as Ref.BooleanRef
                val backStackEntryList = second as ArrayList<NavBackStackEntry>
                val firstEntryIndex = third as Ref.IntRef
                val destinationCountingNavigator = fourth as DestinationNavigator
                val entryArgs = fifth as Bundle?
                val entry = p1 as NavBackStackEntry
                // Set to true on every call, not only the first.
                isFirstEvent.element = true
                val indexOf = backStackEntryList.indexOf(entry)
                val state: List<NavBackStackEntry> =
                    if (indexOf != -1) {
                        // Entries from firstEntryIndex through entry are handed over together, and
                        // the index then moves past entry; with firstEntryIndex 0 and entry at 2,
                        // entries 0 to 2 go out and the index becomes 3. An entry before
                        // firstEntryIndex makes subList throw IllegalArgumentException.
                        val subList = backStackEntryList.subList(firstEntryIndex.element, indexOf + 1)
                        firstEntryIndex.element = indexOf + 1
                        subList
                    } else {
                        // An entry missing from the list navigates with an empty list and leaves
                        // firstEntryIndex unchanged.
                        emptyList()
                    }
                destinationCountingNavigator.navigate(entry.destination, entryArgs, entry, state)
                Unit
            }
            13 -> {
                val sortOrder0 = first as String
                val sortOrder1 = second as String
                val playbackPositionMs = fourth as Long?
                val durationMs = fifth as Long?
                val filePath = third as String
                (p1 as SqlStatement).apply {
                    // Bind positions are 1-based and must follow the statement's placeholder
                    // order; filePath is bound last although it is captured in third.
                    bindString(1, sortOrder0)
                    bindString(2, sortOrder1)
                    bindLong(3, playbackPositionMs)
                    bindLong(4, durationMs)
                    bindString(5, filePath)
                }
                Unit
            }
            14 -> {
                val selectionState = first as SelectionState
                val nodeHolder = second as InputNodeHolder
                val imeOptions = third as InputOptions
                val editCallback = fourth as ReaderLambda2
                val onImeAction = fifth as Function1<Any?, Unit>
                val node = nodeHolder.node
                (p1 as InputRequest).apply {
                    value = selectionState
                    this.imeOptions = imeOptions
                    onEditCommand = editCallback
                    this.onImeAction = onImeAction
                    // With no node attached, fieldState, selectionManager and viewConfiguration
                    // are all left null.
                    fieldState = node?.fieldState
                    selectionManager = node?.selectionManager
                    viewConfiguration =
                        if (node != null) {
                            ComposeNodeLookup.currentValueOf(node, LocalValues.viewSettings) as ViewSettings
                        } else {
                            null
                        }
                }
                Unit
            }
            else -> {
                val accessor = first as ListValueAccessor
                val policy = second as ImportPolicy
                val cache = third as MutableMap<Any?, Any?>
                val parent = fourth as TaggedHolder
                val slot = fifth as realm_value_t
                val child = p1 as RealmAnyValue
                // useDynamic decides whether the child is read as a DynamicObject or a
                // TypedObject.
                var element: RealmEntity =
                    when (accessor.useDynamic) {
                        true -> (child as RealmAnyImpl).asRealmObject(DynamicObject::class)
                        false -> (child as RealmAnyImpl).asRealmObject(TypedObject::class)
                    }
                val mediator = accessor.mediator
                val realmReference = accessor.realmReference
                val existing = ObjectRefs.referenceOf(element)
                // An object that already has a reference is used as is, but only if it belongs to
                // this accessor's realm; otherwise the import is refused.
                if (existing != null) {
                    if (existing.owner != realmReference) {
                        throw IllegalArgumentException(
                            "Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.",
                        )
                    }
                } else {
                    // Objects without a reference are copied into the live realm using the policy
                    // and the cache, and element is replaced by the copy.
                    element = RealmCopier.copy(mediator, realmReference.liveReference(), element, policy, cache)
                }
                // The reference is read again because element may now be the copy.
                val reference = ObjectRefs.referenceOf(element) as RealmObjectInterop
                val transport = parent.objectTransport(reference)
                val result = w_2.e(parent, accessor.nativePointer, slot, transport)
                // Returns the wrapped value for slot, paired with the second part of the native
                // call's result.
                accessor.wrapValue((result.first as e0_2).a, slot) to result.second
            }
        }
}
