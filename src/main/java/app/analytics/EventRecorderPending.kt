/**
 * Selectors 0, 1, 3, 4, 9, 10, 14, 16, 25, 26, 27 (moved by H92: no builder; they need classes or members that exist
 * nowhere), 24 (moved by H92: its only builder, app/ui/AnchoredDragContent.java, is a Compose anchored-drag copy that
 * nothing references; it needs ValueCell, ActionSource, DispatchEvent, ResolvedAction, which exist nowhere), 17 to 23, 28 and the fallback of app.analytics.EventRecorder, which nothing in the app builds (no
 * EventRecorder(selector, ...) call with these selectors), moved out unchanged so the rest of the class compiles:
 * they copy Compose drawing, semantics and bottom-sheet internals and Stripe checkout internals, and need classes
 * that exist nowhere (RenderScope, PathBuilder, ProgressHandle, Actions, Slot, DrawScope, SheetValue2 ...).
 */
package app.analytics

import app.ui.ValueCell
import app.dispatch4.ActionSource
import app.dispatch4.DispatchEvent
import app.dispatch4.ResolvedAction
import android.app.Activity
import android.provider.Settings
import com.pelnetec.talnenia.ui.read.widgets.OptionBrightnessLayout
import com.pelnetec.talnenia.ui.reader.readium.AuthorSource
import com.pelnetec.talnenia.ui.reader.readium.ReadiumDiagnostics
import app.util8.BaseValue
import app.util7.CharUtils
import app.shelf2.ShelfFilter
import regex.HttpRequests
import kotlin.Pair as Pair2
import kotlin.Triple as BitmapCacheEntry
import ui.layout.HashUtils
import app.talnenia.functions.ByteDecoder
import app.talnenia.functions.StringUtils
import app.cysatia.NetworkLogHelper
import app.parcel.TextBuilder
import app.logging.EventLogger
import app.cursor.CursorColumns
import app.quote.QuoteCardRenderer
import app.quote.QuoteCardView
import app.quote2.QuoteCardSpec
import app.entity.DownloadTask
import app.sync3.FileDownloadRepository
import account.store.Call12Adapter
import entity.store.serializers.Book
import entity.store.serializers.LicenseType
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.shelf.entity.ShelfBookItemEntityCompanion
import drm.DrmV2CallContext
import drm.DrmV2LicenseClient
import drm.DrmV2SendOutcome
import drm.DrmV2Patterns
import app.image.SdkConfig
import app.player.PlayerState
import java.util.Locale
import android.view.View
import com.stripe.android.checkout.Address
import com.stripe.android.checkout.Checkout
import com.stripe.android.checkout.InternalState
import com.stripe.android.common.taptoadd.TapToAddActivity
import app.ui.ClickAction
import app.ui.Dimens
import app.ui.SheetAction
import app.ui.SheetController
import app.ui.SheetValue2
import app.render.PackedOffset
import app.render.PathBuilder
import app.render.PathData
import app.render.PathHolder
import rendering.RenderScope
import drawing.DrawScope
import drawing.FillStyle
import drawing.StrokeStyle
import actions.ActionDispatcher
import actions.Actions
import actions.Dispatch
import actions.Slot
import progress.CancelEvent
import progress.ProgressCallback
import progress.ProgressEvent
import progress.ProgressHandle
import layout.LayoutScope
import layout.ResultCallback
import geometry.Size
import concurrency.CoroutineScope

// was: class EventRecorder(val selector: Int, val first: Any?, val second: Any?) : (Any?) -> Any?
private class EventRecorderPending(val selector: Int, val first: Any?, val second: Any?) {
    fun invoke(input: Any?): Any? {
        when (selector) {
            24 -> {
                val cell = first as ValueCell
                val source = second as ActionSource
                val event = input as DispatchEvent
                val resolved = ResolvedAction(source, event)
                cell.state.value = resolved
                return Unit
            }
            0 -> {
                val host = first as SessionAuthHost
                val result = second as AudioResult
                val map = input as MutableMap<String, Any?>
                host.putOriginTags(map)
                // Written after putOriginTags, so this id replaces any e_decision the host already
                // put.
                map.put("e_decision", result.id)
                return Unit
            }
            1 -> {
                val event = first as String
                val fields = second as Map<*, *>
                val record = input as MutableMap<String, Any?>
                record.put("e_event", event)
                // A mode not in ActiveDownload.validModes is dropped, which leaves e_mode out
                // entirely rather than recording an unknown value.
                var mode = fields.get("mode") as String?
                if (mode != null) {
                    if (!ActiveDownload.validModes.contains(mode)) {
                        mode = null
                    }
                    if (mode != null) {
                        record.put("e_mode", mode)
                    }
                }
                val errno = fields.get("errno") as String?
                if (errno != null) {
                    // A value that ByteDecoder.parseNumber cannot parse leaves n_errno absent.
                    val number = ByteDecoder.parseNumber(errno)
                    if (number != null) {
                        record.put("n_errno", number.toInt())
                    }
                }
                var traceId = fields.get("traceId") as String?
                if (traceId != null) {
                    // A trace id that fails traceIdPattern is omitted, not stored in a cleaned-up
                    // form.
                    if (!ActiveDownload.traceIdPattern.matches(traceId)) {
                        traceId = null
                    }
                    if (traceId != null) {
                        record.put("trace_id", traceId)
                    }
                }
                return Unit
            }
            3 -> {
                val authorSource = first as AuthorSource
                val authorCount = second as AuthorSource
                val map = input as MutableMap<String, Any?>
                map.put("e_author_source", authorSource.invoke())
                map.put("n_author_count", authorCount.invoke())
                return Unit
            }
            4 -> {
                val tracker = first as ReaderOpenTracker
                val reason = second as OpenFailureReason
                val map = input as MutableMap<String, Any?>
                tracker.fillAttributes(map)
                // Elapsed time and reason go in after fillAttributes and win over any same-named
                // keys it set.
                map.put("n_elapsed_ms", tracker.logger.elapsedMs())
                map.put("e_reason", reason.id)
                return Unit
            }
            9 -> {
                val from = first as ShelfFilter
                val to = second as ShelfFilter
                val map = input as MutableMap<String, Any?>
                map.put("e_from", HttpRequests.toLabel(from))
                map.put("e_to", HttpRequests.toLabel(to))
                return Unit
            }
            10 -> {
                val holder = first as MultiHolder
                val book = second as Book
                val map = input as MutableMap<String, Any?>
                holder.javaClass
                MultiHolder.putProductInfo(map, book)
                return Unit
            }
            14 -> {
                val decision = first as DecisionKind
                val state = second as () -> Any?
                val map = input as MutableMap<String, Any?>
                map.put("e_decision", decision.id)
                val stateName = (state() as PlayerState).name
                val locale = Locale.ROOT
                // Locale.ROOT keeps the lowercasing independent of the device locale, so PLAYING
                // always becomes playing.
                map.put("e_state", HashUtils.localeLowercase(locale, "ROOT", stateName, locale, "toLowerCase(...)"))
                return Unit
            }
            16 -> {
                // All five slots must be filled, because requireNoNulls throws on a null. Adding a
                // field means enlarging this array.
                val pairs = arrayOfNulls<Pair2<String, Any?>>(5)
                val trigger = first as String
                val layout = second as OptionBrightnessLayout
                val map = input as MutableMap<String, Any?>
                val unsetIndex = OptionBrightnessLayout.UNSET_INDEX
                val diagnostics = ReadiumDiagnostics.instance
                val selected = layout.followSystemTextView.isSelected
                // Falls back to 127 when the system setting cannot be read.
                val systemBrightness = Settings.System.getInt(layout.context.contentResolver, "screen_brightness", 127)
                val progress = layout.seekBar.progress
                val context = layout.context
                // The layout's context must be an Activity, or the cast throws.
                val screenBrightness = (context as Activity).window.attributes.screenBrightness
                val token = ReadiumDiagnostics.toDiagnosticToken(trigger)
                pairs[0] = Pair2("e_trigger", token)
                pairs[1] = Pair2("b_follow_system", selected)
                pairs[2] = Pair2("n_system_brightness", systemBrightness)
                pairs[3] = Pair2("n_progress", progress)
                // Window brightness is a fraction scaled to permille: 0.5 gives 500. The Android
                // "no override" value of -1 gives -1000.
                val windowPermille = BaseValue.roundFloatToInt(screenBrightness * 1000)
                pairs[4] = Pair2("n_window_brightness_permille", windowPermille)
                map.putAll(mapOf(*pairs.requireNoNulls()))
                return Unit
            }
            25 -> {
                val fileId = first as String
                val task = second as DownloadTask
                val local = input as FileDownloadRepository
                val userDb = local.store
                val info = userDb.getFileInfo(fileId)
                var fullFlag = 0
                // Full only when stored file info carries FULL's trial flag. Missing info falls
                // back to TRIAL.
                if (info != null && info.trial == LicenseType.FULL.trialFlag) {
                    fullFlag = 1
                }
                val path = local.findResource(task.url, if (fullFlag != 0) LicenseType.FULL else LicenseType.TRIAL).path
                val isFull = fullFlag != 0
                val resourceId = task.url
                val dao = userDb.dao
                val companion = ShelfBookItemEntity
                val shelfItem = userDb.resolveBookItem(
                    dao.observeResourceWith(
                        resourceId,
                        Call12Adapter(
                            12,
                            companion,
                            ShelfBookItemEntityCompanion::class.java,
                            "mapperShelfItem",
                            "mapperShelfItem(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IJJJJI)Lcom/pelnetec/talnenia/entity/shelf/ShelfBookItemEntity;",
                            0,
                            4
                        )
                    ).value() as ShelfBookItemEntity?
                )
                // With no shelf item, last visit is 0.
                val lastVisit = if (shelfItem != null) shelfItem.lastVisitTime else 0L
                // This branch returns a value instead of Unit.
                return BitmapCacheEntry(isFull, path, lastVisit)
            }
            26 -> {
                val renderer = first as QuoteCardRenderer
                val spec = second as QuoteCardSpec
                val view = input as QuoteCardView
                // Renderer is compared by identity and spec by equality. Layout and redraw happen
                // only when one of them changed.
                if (view.renderer !== renderer || view.cardData != spec) {
                    view.renderer = renderer
                    view.cardData = spec
                    // Accessibility text is the quote, a newline, then its source.
                    view.contentDescription = spec.text + "\n" + spec.source.describe()
                    view.requestLayout()
                    view.invalidate()
                }
                return Unit
            }
            27 -> {
                val client = first as DrmV2LicenseClient
                val context = second as DrmV2CallContext
                val outcome = input as DrmV2SendOutcome
                val resourceIdPattern = DrmV2Patterns.RESOURCE_ID_PATTERN
                val safeNamePattern = DrmV2Patterns.SAFE_NAME_PATTERN
                val config = client.firstProvider.invoke() as SdkConfig
                val endpoint = context.operation
                val sentFlag = if (outcome.sent) 1 else 0
                val errno = outcome.errno
                val failure = outcome.failure
                // Nothing is logged until the config reports initialized.
                if (config.initialized) {
                    val traceId = outcome.traceId
                    // A trace id that fails RESOURCE_ID_PATTERN is logged as absent.
                    val safeTraceId = if (traceId != null && resourceIdPattern.matches(traceId)) traceId else null
                    val resourceId = context.resourceId
                    val builder = StringBuilder()
                    var index = 0
                    while (index < resourceId.length) {
                        val charAt = resourceId[index]
                        // ISO control characters, '=' and characters accepted by
                        // CharUtils.isAllowedChar are all dropped from the resource id.
                        if (!CharUtils.isAllowedChar(charAt) && !Character.isISOControl(charAt) && charAt != '=') {
                            builder.append(charAt)
                        }
                        index++
                    }
                    // Capped at 128 characters. An empty result is written as none.
                    val truncated = StringUtils.truncate(128, builder.toString())
                    val resourceText = if (truncated.length == 0) "none" else truncated
                    val method = endpoint.method
                    val pathTemplate = endpoint.pathTemplate
                    val status = outcome.status
                    val latencyMs = outcome.latencyMs
                    val allowedEndpoints = NetworkLogHelper.allowedEndpoints
                    val logPrefix = NetworkLogHelper.formatLogLine(
                        method,
                        pathTemplate,
                        safeTraceId,
                        status,
                        latencyMs,
                        if (errno == 200) "none" else errno.toString()
                    )
                    val wire = endpoint.wire
                    val kind = context.kind
                    // An empty kind is written as none, so the field is never blank.
                    val kindText = if (kind.length == 0) "none" else kind
                    val attempt = context.attempt
                    val authRetry = outcome.authRetry
                    val builder1 = TextBuilder.begin(" op=", wire, " resourceId=", resourceText, " kind=")
                    builder1.append(kindText)
                    builder1.append(" attempt=")
                    builder1.append(attempt)
                    builder1.append(" auth_retry=")
                    CursorColumns.appendFlags(builder1, authRetry, " sent=", sentFlag, " failure=")
                    val line = builder1.append(failure).toString()
                    val reject = outcome.reject
                    // The reject field appears only when a reject is present.
                    val rejectSuffix = if (reject == null) "" else " reject=" + reject
                    var failureType = ""
                    val transport = outcome.transportFailure
                    if (transport != null) {
                        val builder6 = StringBuilder(" failure_type=")
                        var type: String? = transport.type
                        // A type failing SAFE_NAME_PATTERN is written as unknown. A failing cause
                        // is omitted instead.
                        if (!safeNamePattern.matches(type)) {
                            type = null
                        }
                        builder6.append(type ?: "unknown")
                        var cause = transport.cause
                        if (cause != null) {
                            if (!safeNamePattern.matches(cause)) {
                                cause = null
                            }
                            if (cause != null) {
                                builder6.append(" failure_cause=")
                                builder6.append(cause)
                            }
                        }
                        val apiErrno = transport.apiErrno
                        if (apiErrno != null) {
                            val intValue = apiErrno.toInt()
                            builder6.append(" failure_errno=")
                            builder6.append(intValue)
                        }
                        failureType = builder6.toString()
                    }
                    val logLine = TextBuilder.concatFields(logPrefix, line, rejectSuffix, failureType)
                    val lines = Array(1) { "" }
                    lines[0] = logLine
                    // The finished line is passed to shouldLogRequest as a one-element array.
                    if (NetworkLogHelper.shouldLogRequest(config, endpoint.method, endpoint.pathTemplate, lines)) {
                        // Warning or protocol level applies only to a sent, non-cancelled request
                        // with errno other than 200 or a failure other than none. A sent request
                        // with errno 200 and failure none logs as info.
                        if (sentFlag != 0 && failure != "cancelled" && (errno != 200 || failure != "none")) {
                            // Protocol failures get their own log call; other qualifying failures
                            // are warnings.
                            if (failure == "protocol") {
                                EventLogger.logProtocol(logLine, "NetworkLog")
                            } else {
                                EventLogger.logWarning(logLine, "NetworkLog")
                            }
                        } else {
                            EventLogger.logInfo(logLine, "NetworkLog")
                        }
                    }
                }
                return Unit
            }
            17 -> {
                val handle = first as ProgressHandle
                val event = second as ProgressEvent
                val error = input as Throwable
                (handle as ProgressCallback).onEvent(event)
                return Unit
            }
            18 -> {
                val path = first as PathBuilder
                val style = second as PathData
                val scope = input as RenderScope
                // The frame is begun before drawing, on every invocation.
                scope.beginFrame()
                scope.drawPath(path, style)
                return Unit
            }
            19 -> {
                val holder = first as PathHolder
                val style = second as PathData
                val scope = input as RenderScope
                scope.beginFrame()
                scope.drawPath(holder.path, style)
                return Unit
            }
            20 -> {
                val handle = first as ProgressHandle
                val event = second as CancelEvent
                val error = input as Throwable
                (handle as ProgressCallback).onEvent(event)
                return Unit
            }
            21 -> {
                val sheet = first as SheetController
                val sheetState = sheet.state
                val scope = second as CoroutineScope
                val dispatcher = input as ActionDispatcher
                // When the sheet is closed, nothing is dispatched.
                if (sheet.isOpen()) {
                    val sheetAction = SheetAction(sheet, scope, 0)
                    val slots = Actions.slots
                    // The default action is always offered when open. The third SheetAction
                    // argument selects which action it performs.
                    dispatcher.dispatch(Slot.DEFAULT, Dispatch(null, sheetAction))
                    val value = sheetState.currentState.value
                    val halfExpanded = SheetValue2.HalfExpanded
                    // A half-expanded sheet offers the half action. Otherwise the full action is
                    // offered only if a HalfExpanded anchor exists.
                    if (value == halfExpanded) {
                        val halfSheetAction = SheetAction(sheet, scope, 1)
                        dispatcher.dispatch(Slot.HALF, Dispatch(null, halfSheetAction))
                    } else if (sheetState.anchors().positions.containsKey(halfExpanded)) {
                        val fullSheetAction = SheetAction(sheet, scope, 2)
                        dispatcher.dispatch(Slot.FULL, Dispatch(null, fullSheetAction))
                    }
                }
                return Unit
            }
            22 -> {
                val key = first as String
                val block = second as () -> Any?
                val dispatcher = input as ActionDispatcher
                // The key is bound before the click action is dispatched.
                Actions.bindKey(dispatcher, key)
                Actions.dispatchAction(ClickAction(0, block), dispatcher)
                return Unit
            }
            23 -> {
                val offsetState = first as ResultCallback
                val sizeState = second as ResultCallback
                val scope = input as DrawScope
                val dotSizePx = scope.toPx(Dimens.dotSize)
                val packed = (offsetState.value as PackedOffset).packed
                val gapPx = scope.toPx(Dimens.gap)
                val halfDot = dotSizePx / 2
                // The ring radius is gap minus half the dot size, so with a dot of 4px and a gap
                // of 10px the radius is 8.
                scope.drawCircle(packed, gapPx - halfDot, style = StrokeStyle(dotSizePx))
                // The filled dot is drawn only for a positive size. Offset and size are re-read
                // from state here.
                if (Size.compare((sizeState.value as Size).value, 0) > 0) {
                    scope.drawCircle(
                        (offsetState.value as PackedOffset).packed,
                        scope.toPx((sizeState.value as Size).value) - halfDot,
                        style = FillStyle.Fill
                    )
                }
                return Unit
            }
            // The result of Checkout.e is returned unchanged.
            28 -> return Checkout.e(first as (Any?, Any?) -> Any?, second as Address.State, input as InternalState)
            else -> return TapToAddActivity.o(first as TapToAddActivity, second as View, input as LayoutScope)
        }
        return null
    }
}
