package app.callbacks

import android.app.job.JobParameters
import android.content.Context
import android.os.Build
import app.analytics.Application
import app.analytics.DownloadEventTracker
import app.analytics.FlowStage
import app.analytics.GoogleHiddenReason
import app.analytics.LoginError
import app.analytics.LoginOrigin
import app.analytics.Snapshot
import androidx.compose.foundation.gestures.Orientation
import app.contextmenu.ContextMenuScope
import kotlinx.coroutines.CoroutineScope
import app.diagnostics2.ResultKind
import app.callbacks2.ReceiverDispatcher
import app.entity.ErrorType
import app.form.FormState
import app.holder.ElapsedHolder
import app.holder.StateHolder
import app.input.UpEvent
import app.analytics.ItemState
import kotlin.Pair as Pair2
import app.layout.Canvas2
import app.layout.MeasureScope
import app.layout.Paint2
import app.util8.BaseValue
import app.menu.MenuDividerItem
import app.menu.MenuTextItem
import app.metrics.TelemetryRecorder
import app.util9.ConnectionState
import app.pager.IndicatorMetrics
import app.pager.IndicatorState
import app.parcel.Outcome
import app.provider.Supplier2
import app.scope.ScopeComposite
import app.dispatch3.TextSelection
import app.textfield.ContextMenuAction
import app.timing.Stopwatch
import app.unit.Density
import com.google.android.gms.internal.measurement.k4_2
import com.stripe.android.core.networking.ApiRequest
import com.stripe.android.link.ui.wallet.AddPaymentMethodOption
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.networking.StripeApiRepository
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncherAssistedFactory
import com.stripe.android.paymentsheet.addresselement.AddressElementActivity
import com.stripe.android.paymentsheet.addresselement.AddressLauncherResult
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountEmittersKt
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormArguments
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormViewModel
import com.stripe.android.paymentsheet.ui.DefaultAddPaymentMethodInteractor
import com.stripe.android.paymentsheet.verticalmode.BankFormInteractor
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState
import com.pelnetec.talnenia.drm.DrmRenewalJobService
import com.pelnetec.talnenia.tools.download.Stoppable
import com.pelnetec.talnenia.ui.reader.readium.ReaderNavigatorCreateFailure
import com.pelnetec.talnenia.ui.reader.readium.ReadiumDiagnostics
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import java.util.Locale
import drm.DrmArtifact
import drm.EpochBlockingRunner
import app.callbacks2.DispatchLambda
import app.drm.migration.BookMigrator
import app.drm.migration.DrmV1MigrationManager
import app.drm.migration.DrmV1MigrationBook as MigrationBook
import app.entity.DownloadTask as DeviceKey
import app.license.LicenseContext
import app.sync3.FileDownloadRepository
import java.io.File

/** Members of DispatchingLambda that nothing in the app calls; moved out unchanged: they need Google measurement, Stripe and kotlin.jvm.internal internals, and classes or members that exist nowhere (Stopwatch, LoginOrigin, TelemetryRecorder, Canvas2, ReadiumDiagnostics, DrmRenewalJobService.putRenewalFields ...). */
private class DispatchingLambdaPending(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) {
    /** Builds the stage-error recording body (kind 14). */
    constructor(
        recorder: TelemetryRecorder,
        startedAtSupplier: () -> Any?,
        stage: String,
        error: String,
    ) : this(startedAtSupplier as kotlin.jvm.internal.d_2, stage, error, 14)


    // Branches of invoke() whose kinds nothing constructs (built kinds: 2, 4, 12, 13; 19 and 20 are built only by app/drm/migration/MigrateTask.kt, which nothing builds or reaches, and need BookMigrator and DrmV1MigrationManager.repository, which exist nowhere):
    fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val pointerInputChange = first as k4_2
                val dragCoroutineScope = second as HomeTab
                val consumed = third as kotlin.jvm.internal.w_2
                return run {
                    val ev = p1 as UpEvent
                    val change = ev.position
                    var didSelect = false
                    val state = pointerInputChange.d as ConflictOwner
                    // The pointer is handed to H only when the state is enabled, the text is
                    // non-empty and a layout result exists. Otherwise the event stays unconsumed
                    // and consumed.a is left as it was.
                    if (state.isEnabled()) {
                        if (state.currentValue().annotatedText.text.isNotEmpty()) {
                            val sel = state.layoutState
                            if (sel != null && sel.layoutResult() != null) {
                                pointerInputChange.H(
                                    state.currentValue(),
                                    change,
                                    false,
                                    dragCoroutineScope,
                                )
                                didSelect = true
                            }
                        }
                    }
                    // Consuming and setting the flag happen only after H was called, never for an
                    // up event that made no selection.
                    if (didSelect) {
                        ev.consume()
                        consumed.a = true
                    }
                }
            }
            1 -> {
                val selectionState = first as ConflictOwner
                val coroutineScope = second as CoroutineScope
                val context = third as Context
                return run {
                        val item = p1 as ContextMenuScope
                        // The opening divider and the closing one are added unconditionally. A
                        // field that qualifies for no action still gets both.
                        item.items.add(MenuDividerItem)
                            val canShowCut = !TextSelection.isCollapsed(selectionState.currentValue().selection) && selectionState.isEditable() && selectionState.clipboard != null
                            val cutAction = LoginStep(ArtifactFetch(coroutineScope, ShelfWriteBlock(selectionState, null, 1)), null, 0)
                            if (canShowCut) {
                                item.items.add(MenuTextItem(
                                    ContextMenuAction.Cut.key,
                                    context.resources.getString(ContextMenuAction.Cut.getStringId_9Hzcbyc()),
                                    ContextMenuAction.Cut.getDrawableId_3I4p1mQ(),
                                    cutAction
                                ))
                            }
                            // Unlike cut, copy does not require an editable field, so read-only
                            // text with a selection still offers it.
                            val canShowCopy = !TextSelection.isCollapsed(selectionState.currentValue().selection) && selectionState.clipboard != null
                            val copyAction = LoginStep(ArtifactFetch(coroutineScope, ShelfWriteBlock(selectionState, null, 2)), null, 0)
                            if (canShowCopy) {
                                item.items.add(MenuTextItem(
                                    ContextMenuAction.Copy.key,
                                    context.resources.getString(ContextMenuAction.Copy.getStringId_9Hzcbyc()),
                                    ContextMenuAction.Copy.getDrawableId_3I4p1mQ(),
                                    copyAction
                                ))
                            }
                            // Paste ignores the selection, so a collapsed caret can paste as long
                            // as a clip is available.
                            val canShowPaste = selectionState.isEditable() && selectionState.hasClip.value && selectionState.clipboard != null
                            val pasteAction = LoginStep(ArtifactFetch(coroutineScope, ShelfWriteBlock(selectionState, null, 3)), null, 0)
                            if (canShowPaste) {
                                item.items.add(MenuTextItem(
                                    ContextMenuAction.Paste.key,
                                    context.resources.getString(ContextMenuAction.Paste.getStringId_9Hzcbyc()),
                                    ContextMenuAction.Paste.getDrawableId_3I4p1mQ(),
                                    pasteAction
                                ))
                            }
                            // Select-all is hidden only when the selection already covers the
                            // whole text. With 10 chars, a selection of length 10 hides it. Empty
                            // text with an empty selection also hides it (0 == 0).
                            val canShowSelectAll = TextSelection.length(selectionState.currentValue().selection) != selectionState.currentValue().annotatedText.text.length
                            val selectAllAction = LoginStep(FixedPageHost(selectionState, 1), FixedPageHost(selectionState, 0), 0)
                            if (canShowSelectAll) {
                                item.items.add(MenuTextItem(
                                    ContextMenuAction.SelectAll.key,
                                    context.resources.getString(ContextMenuAction.SelectAll.getStringId_9Hzcbyc()),
                                    ContextMenuAction.SelectAll.getDrawableId_3I4p1mQ(),
                                    selectAllAction
                                ))
                            }
                            // Autofill is offered only on API 26 (O) and later. On older devices
                            // the item is never added.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Autofill needs an editable field with a collapsed selection (a
                                // caret, not a range).
                                val canShowAutofill = selectionState.isEditable() && TextSelection.isCollapsed(selectionState.currentValue().selection)
                                val autofillAction = LoginStep(FixedPageHost(selectionState, 2), null, 0)
                                if (canShowAutofill) {
                                    item.items.add(MenuTextItem(
                                        ContextMenuAction.Autofill.key,
                                        context.resources.getString(ContextMenuAction.Autofill.getStringId_9Hzcbyc()),
                                        ContextMenuAction.Autofill.getDrawableId_3I4p1mQ(),
                                        autofillAction
                                    ))
                                }
                            }
                        item.items.add(MenuDividerItem)
                    }
            }
            3 -> {
                val contentType = first as String
                val resultKind = second as ResultKind
                val elapsed = third as Stopwatch
                return run {
                    val kv = p1 as MutableMap<String, Any?>
                    kv["e_content_kind"] = contentType
                    kv["e_result"] = resultKind.id
                    // Elapsed time is read when the map is filled, not when the lambda was built.
                    kv["n_elapsed_ms"] = elapsed.elapsedMillis()
                    // e_error is written only for FAILURE. Other results carry no e_error key at
                    // all.
                    if (resultKind == ResultKind.FAILURE) kv["e_error"] = "intent#launch"
                }
            }
            5 -> {
                val fetchTask = first as ReceiverDispatcher
                val dl = second as DownloadEventTracker
                val fileRef = third as String?
                return run {
                    val guid = p1 as String
                    // The same task that was tracked is returned, so the caller can stop the
                    // download that trackStart reported.
                    val task = fetchTask.invoke(guid) as Stoppable
                    dl.trackStart(task.id, 0L, task.path, fileRef)
                    task
                }
            }
            6 -> {
                val snap = first as () -> Any?
                val origin = second as LoginOrigin
                val scope = third as android.support.v4.media.session.r
                return run {
                    val kv = (p1 as MutableMap<String, Any?>)
                    val s = snap.invoke() as Snapshot
                    kv["e_origin"] = origin.id
                    // Counts are clamped at zero, so a negative count is recorded as 0.
                    kv["n_sso"] = s.ssoCount.coerceAtLeast(0)
                    kv["n_history"] = s.historyCount.coerceAtLeast(0)
                    kv["b_google"] = s.googleOffered
                    val g = s.availability
                    // With no availability data, e_google_hidden, e_cft_status and b_gms are all
                    // left out of the record rather than filled with defaults.
                    if (g != null) {
                        if (!s.googleOffered) {
                            // Order sets precedence. When CFT is not DIRECT and GMS is also
                            // missing, CFT_NOT_DIRECT is the one recorded.
                            kv["e_google_hidden"] = when {
                                g.cftStatus != ConnectionState.DIRECT -> GoogleHiddenReason.CFT_NOT_DIRECT
                                !g.gmsAvailable -> GoogleHiddenReason.GMS_UNAVAILABLE
                                else -> GoogleHiddenReason.NOT_OFFERED
                            }.id
                        }
                        // This when has no else, so it must stay exhaustive over ConnectionState.
                        // Adding a state without a matching line here stops compilation.
                        kv["e_cft_status"] = when (g.cftStatus) {
                            ConnectionState.CONNECTED -> "connected"
                            ConnectionState.CONNECTING -> "connecting"
                            ConnectionState.DIRECT -> "direct"
                            ConnectionState.FAILED -> "failed"
                        }
                        kv["b_gms"] = g.gmsAvailable
                    }
                }
            }
            7 -> {
                val holder = first as StateHolder
                val succeeded = second as String
                val errCode = third as Int?
                return run {
                    val metrics = p1 as MutableMap<String, Any?>
                    // holder.tag must be a LoginOrigin and holder.stopwatch a Stopwatch, or the
                    // casts throw when the record is filled.
                    metrics["e_origin"] = (holder.tag as LoginOrigin).id
                    metrics["e_provider"] = "google"
                    metrics["e_result"] = succeeded
                    metrics["n_elapsed_ms"] = (holder.stopwatch as Stopwatch).elapsedMillis()
                    if (errCode != null) metrics["n_errno"] = errCode
                }
            }
            8 -> {
                val resultKind = first as ResultKind
                val emitter = second as ScopeComposite
                val errSupplier = third as () -> Any?
                return run {
                    val data = p1 as MutableMap<String, Any?>
                    // The origin is fixed to LOGIN_ENTRY whatever produced this lambda.
                    data["e_origin"] = LoginOrigin.LOGIN_ENTRY.id
                    data["e_result"] = resultKind.id
                    data["n_elapsed_ms"] = (emitter.stopwatch as Stopwatch).elapsedMillis()
                    if (resultKind == ResultKind.FAILURE) {
                        // errSupplier is invoked only on FAILURE, so a successful run never
                        // evaluates it and never casts to LoginError.
                        data["e_error"] = (errSupplier.invoke() as LoginError).id
                    }
                }
            }
            9 -> {
                val stateHolder = first as StateHolder
                val result = second as ResultKind
                val error = third as ErrorType?
                return run {
                    val record = p1 as MutableMap<String, Any?>
                    record["e_stage"] = (stateHolder.tag as FlowStage).id
                    record["e_result"] = result.id
                    record["n_elapsed_ms"] = (stateHolder.stopwatch as Stopwatch).elapsedMillis()
                    if (error != null) {
                        // Locale.ROOT keeps the lowercase name the same on every device locale. A
                        // Turkish locale, for example, would otherwise turn "I" into a dotless
                        // "ı".
                        record["e_error"] = error.name.lowercase(Locale.ROOT)
                    }
                }
            }
            14 -> {
                val startedAtSupplier = first as kotlin.jvm.internal.d_2
                val stage = second as String
                val errorCode = third as String
                return run {
                    val map = p1 as MutableMap<String, Any?>
                    // The supplier is passed on rather than evaluated here, so elapsed time is
                    // worked out when putElapsed runs.
                    TelemetryRecorder.putElapsed(map, startedAtSupplier as () -> Any?)
                    map["e_stage"] = stage
                    map["e_error"] = errorCode
                }
            }
            16 -> {
                val startResult = first as ResultKind
                val timer = second as ElapsedHolder
                val readerApplication = third as Application
                return run {
                    val data = p1 as MutableMap<String, Any?>
                    data["e_result"] = startResult.id
                    data["n_elapsed_ms"] = (timer.stopwatch as Stopwatch).elapsedMillis()
                    // The key depends on the result. SUCCESS records the application id as
                    // e_application, and any other result records that same id as e_error.
                    data[if (startResult == ResultKind.SUCCESS) {
                        "e_application"
                    } else {
                        "e_error"
                    }] = readerApplication.id
                }
            }
            17 -> {
                val startX = first as Paint2
                val density: Density = second as MeasureScope
                val density2 = third as Paint2
                return run {
                    val offsets = p1 as Canvas2
                    val endX = when {
                        // Large spacing applies only when startX is wider than twice the minimum
                        // item width in px. With minItemWidth rounding to 24 px, a width of 49
                        // gets large spacing and 48 gets small.
                        startX.width > (density.roundToPx(IndicatorMetrics.minItemWidth) * 2) -> IndicatorMetrics.largeSpacing
                        else -> IndicatorMetrics.smallSpacing
                    }
                    // density2 sits at the origin, and startX goes to its right, raised by half
                    // its own height. Example: width 100, spacing 8 px, height 20 gives x = 108, y
                    // = -10. Odd heights truncate toward zero in the integer division.
                    offsets.place(density2, 0, 0)
                    offsets.place(
                        startX,
                        density2.width + density.roundToPx(endX),
                        -startX.height / 2
                    )
                }
            }
            18 -> {
                val pagerState = first as MeasureScope
                val state = second as IndicatorState
                val startPadding = third as Paint2
                return run {
                    val scope = (p1) as Canvas2
                    // During lookahead the position is the anchor of the target value, so
                    // lookahead layout sees the resting place. A normal pass uses the live drag
                    // offset.
                    val position = if (pagerState.isLookingAhead()) {
                        state.dragState.anchors().positionOf(state.dragState.targetValue.value)
                    } else {
                        state.dragState.requireOffset()
                    }
                    // Only the axis that matches the orientation moves; the other coordinate stays
                    // 0.
                    val vertical = if (state.orientation == Orientation.Vertical) position else 0.0f
                    val horizontal = if (state.orientation == Orientation.Horizontal) position else 0.0f
                    scope.placeRelative(
                        startPadding,
                        BaseValue.round(horizontal),
                        BaseValue.round(vertical)
                    )
                }
            }
            19 -> {
                val migrationApi = first as BookMigrator
                val migrationBook = second as MigrationBook
                val bundleCid = third as DrmArtifact
                return run {
                    val licensePath = p1 as String
                    val licenseContext = migrationApi.environment.licenseContext as LicenseContext
                    val size = bundleCid.size
                    // The result stays false unless a device key exists and the runner returns
                    // exactly true. A null runner or a null or false result all yield false.
                    var helperApplied = false
                    val deviceKey = licenseContext.deviceKey as DeviceKey?
                    if (deviceKey != null) {
                        val runner = licenseContext.runner as EpochBlockingRunner?
                        val directory = licenseContext.directory as File?
                        helperApplied = (runner?.awaitValue(
                            DispatchLambda(deviceKey, directory, licensePath, size, 1)
                        ) as Boolean?) == true
                    }
                    helperApplied
                }
            }
            20 -> {
                val handler = first as DrmV1MigrationManager
                val book = second as MigrationBook
                val cid = third as DrmArtifact
                return run {
                    val file = p1 as FileDownloadRepository
                    // The bundle is requested as a "full" download keyed by the book id, and the
                    // result of request is what this lambda returns.
                    handler.repository.downloader.request(book.resourceId, "full", cid.descriptor.bundle.path, null)
                }
            }
            21 -> {
                val onCloseBottomSheet = first as (Any?) -> Any?
                val actionCoroutine = second as CoroutineScope
                val onClickPaymentDetails = third as (Any?) -> Any?
                return run {
                    val onClick = p1 as AddPaymentMethodOption
                    WalletScreenKt.y(
                        onCloseBottomSheet,
                        actionCoroutine,
                        onClickPaymentDetails,
                        onClick
                    )
                }
            }
            22 -> {
                val stripeRepository = first as StripeApiRepository
                val confirmParamsWithMutableMetadata = second as ConfirmSetupIntentParams
                val options = third as ApiRequest.Options
                return run {
                    val result = p1 as Outcome
                    // This forwards the arguments in the order Q declares them, with the
                    // repository first. Kind 23 puts the params first to suit i.
                    StripeApiRepository.Q(
                        stripeRepository,
                        confirmParamsWithMutableMetadata,
                        options,
                        result,
                    )
                }
            }
            23 -> {
                val confirmParams = first as ConfirmPaymentIntentParams
                val stripeRepository = second as StripeApiRepository
                val options = third as ApiRequest.Options
                return run {
                    val result = p1 as Outcome
                    StripeApiRepository.i(
                        confirmParams,
                        stripeRepository,
                        options,
                        result
                    )
                }
            }
            24 -> {
                val assistedFactory = first as StripePaymentLauncherAssistedFactory
                val stripeGoogleSignInCode = second as Int?
                val activityResultCallback = third as Supplier2
                return run {
                    val pair = p1 as Pair2
                    IntentConfirmationModule.b(
                        assistedFactory,
                        stripeGoogleSignInCode,
                        activityResultCallback,
                        pair
                    )
                }
            }
            25 -> {
                val scope = first as CoroutineScope
                val bottomSheetState = second as StripeBottomSheetState
                val activity = third as AddressElementActivity
                return run {
                    val launcherResult = p1 as AddressLauncherResult
                    AddressElementActivity.s(
                        scope,
                        bottomSheetState,
                        activity,
                        launcherResult
                    )
                }
            }
            26 -> {
                val viewModel = first as USBankAccountFormViewModel
                val mandateData = second as ItemState
                val arg = third as USBankAccountFormArguments
                return run {
                    val form = p1 as FormState
                    USBankAccountEmittersKt.b(
                        viewModel,
                        mandateData,
                        arg,
                        form
                    )
                }
            }
            27 -> {
                val selectedPaymentMethodItem = first as BaseSheetViewModel
                val paymentMethodMetadata = second as PaymentMethodMetadata
                val interactor = third as BankFormInteractor
                return run {
                    val hiddenPaymentMethods = p1 as String
                    DefaultAddPaymentMethodInteractor.Companion.b(
                        selectedPaymentMethodItem,
                        paymentMethodMetadata,
                        interactor,
                        hiddenPaymentMethods
                    )
                }
            }
            28 -> {
                val startResult = first as String
                val bookInfo = second as String
                val params = third as JobParameters
                // All attributes for this kind come from putRenewalFields; nothing is added here.
                return run { val attrs = p1 as MutableMap<String, Any?>
                    DrmRenewalJobService.putRenewalFields(startResult, bookInfo, params, attrs)
                }
            }
            else -> {
                // Every kind without its own branch lands here, including negative values and
                // anything above 28. Such a lambda must therefore carry a String, a
                // ReadiumReaderActivity and a Throwable.
                val readiumModuleUsed = first as String
                val context = second as ReadiumReaderActivity
                val exception = third as Throwable
                return run {
                        val attrs = p1 as MutableMap<String, Any?>
                        // A null message becomes empty, giving n_message_chars = 0 and
                        // b_message_truncated = false.
                        val message = exception.message.orEmpty()
                        // The message is capped at 200 chars while n_message_chars keeps the full
                        // length. A 250-char message records n_message_chars = 250,
                        // b_message_truncated = true and the first 200 chars as msg.
                        attrs.putAll(
                            mapOf(
                                "e_implementation" to ReadiumDiagnostics.normalize(readiumModuleUsed),
                                "e_mode" to ReadiumDiagnostics.normalize(context.renderMode.serializedValue),
                                "e_reason" to ReadiumDiagnostics.normalize(
                                    when {
                                        // The reason comes from the exception itself first, then
                                        // from its direct cause only. A
                                        // ReaderNavigatorCreateFailure nested two or more causes
                                        // deep reports "unknown".
                                        exception is ReaderNavigatorCreateFailure -> exception.reason
                                        exception.cause is ReaderNavigatorCreateFailure ->
                                            (exception.cause as ReaderNavigatorCreateFailure).reason
                                        else -> "unknown"
                                    }
                                ),
                                "e_error" to ReadiumDiagnostics.normalize(exception.javaClass.simpleName),
                                "n_message_chars" to message.length,
                                "b_message_truncated" to (message.length > 200),
                                "msg" to message.take(200)))
                    }
            }
        }
    }
}
