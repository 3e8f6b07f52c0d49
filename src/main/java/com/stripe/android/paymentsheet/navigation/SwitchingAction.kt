/*
 * Defers one call on two captured values and runs it when invoked as a no-argument function,
 * picking the branch by an integer and returning that branch's result. Branches 0 to 17 cast both
 * values and pass them unchanged to a static helper. Later branches run their own logic for
 * integrity checks, the plaintext resource registry, repository writes and download tasks.
 * Branches 19 and 21 read and write the registry's shared `resources` map only while holding a
 * lock on the registry object. Mutable `Ref` holders let callers see results from branches 20, 23
 * and 28.
 */
package com.stripe.android.paymentsheet.navigation

import analytics.Analytics
import android.content.Context
import a10.AppUtils
import auth.AuthorizationState
import app.callbacks2.n0_2
import app.core3.BookStoreHelper
import com.stripe.android.lpmfoundations.luxe.SupportedPaymentMethod
import com.stripe.android.model.LinkBrand
import com.stripe.android.paymentsheet.paymentdatacollection.FormArguments
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormArguments
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormKt
import com.stripe.android.paymentsheet.paymentdatacollection.polling.PollingActivity
import com.stripe.android.paymentsheet.state.WalletsState
import com.stripe.android.paymentsheet.ui.AddPaymentMethodInteractor
import com.stripe.android.paymentsheet.ui.AddPaymentMethodKt
import com.stripe.android.paymentsheet.ui.PaymentElementKt
import com.stripe.android.paymentsheet.ui.SavedPaymentMethodTabLayoutUIKt
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodInteractor
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodUIKt
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.verticalmode.VerticalModeFormInteractor
import com.stripe.android.paymentsheet.verticalmode.VerticalModeFormUIKt
import com.stripe.android.ui.core.cardscan.CardScanLauncher
import com.stripe.android.ui.core.elements.AfterpayClearpayElementUIKt
import com.stripe.android.ui.core.elements.AfterpayClearpayHeaderElement
import com.stripe.android.ui.core.elements.ScanCardButtonUIKt
import com.stripe.android.ui.core.elements.autocomplete.PlacesClientProxy
import com.stripe.android.ui.core.elements.c_2
import com.stripe.android.uicore.elements.AutocompleteAddressInteractor
import com.stripe.android.uicore.elements.InlineAddressPredictionsUIKt
import com.stripe.android.uicore.elements.SingleChoiceDropdownItem
import com.stripe.android.uicore.elements.SingleChoiceDropdownUIKt
import com.stripe.android.view.BecsDebitWidget
import com.stripe.android.view.ShippingInfoWidget
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.BookDrmSession
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.drm.DrmPlaintextScope
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import com.pelnetec.talnenia.drm.FileUseTracker
import com.pelnetec.talnenia.drm.TimestampSelector
import com.pelnetec.talnenia.tools.download.DownloadEntry
import com.pelnetec.talnenia.tools.download.DownloadManager2
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.tools.download.DownloadTask
import database.DatabaseGuard
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import entity.store.serializers.Timestamp2
import androidx.compose.runtime.State as a3_2
import androidx.compose.runtime.MutableState as c1_2
import app.integrity.IntegrityLevel
import io.sentry.android.sqlite.SdkRepository
import kotlin.jvm.internal.Ref
import v9.Logger2 as Logger
import app.analytics.ConnectionChangeReason
import app.analytics.ConnectionState
import app.analytics.ConsentFile
import app.analytics.DownloadEventTracker
import app.reader5.ReaderStore
import app.sync3.FileDownloadRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.scope.ScopeComposite

/**
 * Runs one of several actions, chosen by [arm], on the two captured arguments [p1] and [p2].
 */
class SwitchingAction(val arm: Int, val p1: Any?, val p2: Any?) : () -> Any? {
    /**
     * Casts to function types and generic `State` types are erased, so `p1 as () -> Boolean` only
     * checks for a `Function0`; a wrong return type fails later, where the result is used, not
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (arm) {
        0 -> NavigationHandler.c(p1 as NavigationHandler, p2)
        1 -> USBankAccountFormKt.e(p1 as () -> Boolean, p2 as () -> Boolean)
        2 -> USBankAccountFormKt.r(p1 as USBankAccountFormArguments, p2 as FormArguments)
        3 -> PollingActivity.m(p1 as PollingActivity, p2 as a3_2<*>)
        4 -> AddPaymentMethodKt.d(p1 as AddPaymentMethodInteractor, p2 as a3_2<*>)
        5 -> PaymentElementKt.h(p1 as USBankAccountFormArguments, p2 as c1_2<Any?>)
        6 -> SavedPaymentMethodTabLayoutUIKt.r(p1 as (Any) -> Unit, p2 as LinkBrand)
        7 -> UpdatePaymentMethodUIKt.i(p1 as c1_2<Any?>, p2 as UpdatePaymentMethodInteractor)
        8 -> DefaultPaymentMethodVerticalLayoutInteractor.f(p1 as DefaultPaymentMethodVerticalLayoutInteractor, p2 as SupportedPaymentMethod)
        9 -> DefaultPaymentMethodVerticalLayoutInteractor.g(p1 as DefaultPaymentMethodVerticalLayoutInteractor, p2 as WalletsState.Link)
        10 -> VerticalModeFormUIKt.d(p1 as VerticalModeFormInteractor, p2 as c1_2<Any?>)
        11 -> AfterpayClearpayElementUIKt.a(p1 as AfterpayClearpayHeaderElement, p2 as Context)
        12 -> ScanCardButtonUIKt.a(p1 as CardScanLauncher, p2 as Context)
        13 -> PlacesClientProxy.Companion.a(p1 as Context, p2 as String)
        14 -> InlineAddressPredictionsUIKt.e(p1 as (Any) -> Unit, p2 as AutocompleteAddressInteractor.InlineAddressPrediction)
        15 -> SingleChoiceDropdownUIKt.a(p1 as (Any?) -> Unit, p2 as SingleChoiceDropdownItem)
        16 -> BecsDebitWidget.c(p1 as Context, p2 as BecsDebitWidget)
        17 -> ShippingInfoWidget.a(p1 as Context, p2 as ShippingInfoWidget)
        18 -> run {
            val providerContext = p1 as Context
            val diagnosticContext = p2 as DiagnosticContext
            // Returns the assessed risk object itself, so the caller can inspect its decision and
            // reasons after the side effects below.
            val provider = AppUtils.createProviderConfig(providerContext)
            val risk = provider.assess()
            LoggerHolder.log("reader.drm.open", diagnosticContext, c_2(5, risk))
            val decision = risk.decision
            // A BLOCK decision closes every registered resource, whatever its session. Because
            // BLOCK is also not ALLOW, it is logged as a warning as well.
            if (decision == IntegrityLevel.BLOCK) {
                DrmResourceRegistry.closeAll(DiagnosticReason.RISK_BLOCKED)
            }
            if (decision != IntegrityLevel.ALLOW) {
                Logger.w("BookDrmProviderFactory", "[DrmRisk] decision=$decision reasons=${risk.reasons}")
            }
            risk
        }
        19 -> run {
            val session = p1 as BookDrmSession
            val scope = p2 as DrmPlaintextScope
            // Indexed assignment replaces any scope already stored for the same session, so each
            // session maps to at most one scope.
            synchronized(DrmResourceRegistry) {
                DrmResourceRegistry.resources[session] = scope
            }
            Unit
        }
        20 -> run {
            val ctx = p1 as BookStoreHelper
            val repaired = p2 as Ref.BooleanRef
            // Only when the store's current value equals the authorization's artifact id are the
            // matching scopes closed. The flag is only ever set to true here, never reset, so the
            // caller learns whether any call matched.
            if ((ctx.store as Function0<*>).invoke() == (ctx.holder as AuthorizationState).artifactId) {
                DrmResourceRegistry.closeMatching(ctx.source as DrmPlaintextScope, DiagnosticReason.AUTHORIZATION_CHANGED)
                repaired.element = true
            }
            Unit
        }
        21 -> run {
            val expectedScope = p1 as DrmPlaintextScope
            val scopeCheck = p2 as ScopeComposite
            // The lock covers only the registry scan. The session and callback checks below run
            // after it is released.
            val found = synchronized(DrmResourceRegistry) {
                DrmResourceRegistry.resources.any { (session, scope) ->
                    scope == expectedScope && session is ReaderStore && !session.isClosed()
                }
            }
            // Short-circuit order matters: the callback in `third` is invoked only when a live
            // `ReaderStore` session holds the expected scope and the `first` session is not
            // closed.
            found && !(scopeCheck.first as BookDrmSession).closed && (scopeCheck.third as n0_2).invoke() as Boolean
        }
        22 -> run {
            val store2 = p1 as FileDownloadRepository?
            val userId = p2 as String
            // With a repository, a file that is found is inserted and a missing file is silently
            // skipped. Without one, the record is loaded through the SDK config instead.
            if (store2 != null) store2.findFile(userId)?.let { store2.queries.insert(it) }
            else SdkInitializer.createSdkConfig().loadRecord(userId)?.let { rec ->
                val sdkConfig = SdkInitializer.createSdkConfig()
                // `runCatching` catches any `Throwable` from preparing the guard or writing the
                // record and hands it to the error reporter, so the branch still returns `Unit`. A
                // failure in `loadRecord` itself is outside this block and propagates.
                runCatching {
                    val database = sdkConfig.database as SdkRepository
                    (database.b as DatabaseGuard).prepare()
                    database.userDb().b(rec)
                }.onFailure(ErrorReporter2::reportError)
            }
            Unit
        }
        23 -> run {
            val ctx = p1 as TimestampSelector
            val selected = p2 as Ref.ObjectRef<String>
            val stamps = ctx.stamps
            // The selection changes only when `future()` is true. Otherwise the caller's existing
            // value stays.
            if (ctx.future() as Boolean) {
                // Both ids are widened to `Long` so that an `Int` 7 and a `Long` 7 compare equal.
                // Boxed `equals` across those types would be false. Example: areaId 7 with stamps
                // ("a", 7L) selects "a"; areaId 8 selects `areaName()`.
                selected.element = if ((ctx.areaId() as Number).toLong() == (stamps.second as Number).toLong()) stamps.first as String else ctx.areaName() as String
            }
            Unit
        }
        24 -> run {
            val request = p1 as DownloadEntry
            val factory = p2 as DownloadManager2
            // The status comes from the first fingerprint item whose entry equals the request's
            // entry, and is null when none matches. The entry's `hex` is passed alongside it.
            ConsentFile(
                factory.store.fingerprint().items.firstOrNull { it.entry == request.entry }?.status,
                request.entry.hex,
            )
        }
        25 -> run {
            val tasks = p1 as () -> Iterable<DownloadTask>
            val servicer = p2 as DownloadService
            // The first filter keeps tasks that are not interrupted, plus interrupted ones that
            // have `selection` set. The second filter records each survivor's entity in
            // `lastOperation` and keeps it only if `add` returns true. For a set, that drops
            // entities already recorded, and the recording happens even if the caller ignores the
            // returned names.
            tasks()
                .filter { !it.interrupted || it.selection }
                .filter { servicer.lastOperation.add(it.entity) }
                .map { it.entity.name }
        }
        // Branches 26 and 27 hand the service and their value straight to static binder helpers.
        26 -> DownloadService.DownloadBinder.read(p1 as DownloadService, p2 as String)
        27 -> DownloadService.DownloadBinder.register(p1 as DownloadService, p2 as Timestamp2)
        28 -> run {
            val failureCount = p1 as Ref.IntRef
            val task = p2 as DownloadTask
            // Counts the failure before reporting the reconnect, so the caller's counter reflects
            // this task even if the tracker call throws.
            failureCount.element++
            DownloadEventTracker.recorder.updateConnection(task.entity.name, ConnectionState.RECONNECTING, ConnectionChangeReason.PROXY_CHANGED)
            Unit
        }
        else -> run {
            val lockId = p1 as String
            val task = p2 as DownloadTask
            // A blank id, empty or whitespace only, runs the task without taking any lock.
            if (lockId.isBlank()) {
                task.execute()
            } else {
                // The lock is acquired before `try`, so if acquiring throws there is nothing to
                // release.
                val lock = FileUseTracker.DEFAULT.acquire(lockId)
                try {
                    task.execute()
                } catch (e: Exception) {
                    val entity = task.entity
                    // An inactive task is reported as stale, with no failure tracking. An active
                    // one has its failure tracked and receives a localized error message.
                    if (!task.isActive()) {
                        task.callback.onStale(entity)
                    } else {
                        DownloadEventTracker.recorder.trackFailure(
                            task.downloadInfo,
                            Analytics.fromThrowable(e),
                        )
                        // The message text is resolved through the SDK's platform context, so the
                        // SDK must be initialized or `requireSdk` will fail inside the catch
                        // block.
                        task.callback.onError(
                            entity,
                            (SdkInitializer.requireSdk().environment.platform.context as Context).getString(R.string.download_error),
                        )
                    }
                } finally {
                    // Release runs on every path. Exceptions are handled and swallowed above,
                    // while an `Error` still propagates after the lock is released.
                    lock.release()
                }
            }
            Unit
        }
    }
}
