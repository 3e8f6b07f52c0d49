package app.tts4

import app.event.PurchaseEvent
import app.dispatchers.AppDispatchers
import analytics.AnalyticsProvider
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import bus.EventHub
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import compat.ViewCaptureCompat
import domain.RedeemCodes
import domain.ScopeProvider
import domain.SessionSource
import app.event.LoginEvent
import hooks.LoginHooks
import instrument.CaptureBinding
import instrument.QrStage
import instrument.QrTracer
import instrument.RedeemStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import layout.ReadingDirection
import drm.DrmLicenseManager
import model.QrErrorReason
import pager.PagerController
import permissions.PermissionCompat
import tts.TtsPlaybackController
import playback.VoiceSelection
import qr.QrUiState
import reader.ReaderLayout
import redeem.RedeemBookViewModel
import redeem.RedeemPhase
import redeem.RedeemRequest
import redeem.RedeemTask
import redeem.RedeemUiState
import reducers.RequestReducer
import reflection.ParameterKind
import reflection.TypeErasure
import reflectimpl.CallableImpl
import reflectimpl.InlineTypes
import reflectimpl.ParameterImpl
import reflectimpl.VarargDefaults
import snapshot.SessionHolder
import snapshot.SessionSnapshot
import sync.SyncStarter
import tasks.CoroutineTask
import transitions.PhaseReducer
import tts2.TtsSettings
import app.vault.SessionGuard
import app.vault.UserScope
import app.tts3.VoiceManager

/**
 * Cases of LambdaDispatcher.invoke() that nothing in the app builds (no LambdaDispatcher of app.tts4 is
 * constructed anywhere); moved out unchanged: they need classes and members that exist nowhere
 * (QrUiState, RedeemBookViewModel, ReaderLayout, SessionHolder, PurchaseSnapshot.clear(),
 * kotlin-reflect internals ...).
 */
private class LambdaDispatcherPending(val caseIndex: Int, val receiver: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(): Any? = when (caseIndex) {
        0 -> (this.receiver as TtsSettings).getSpeed()
        1 -> (this.receiver as TtsSettings).getSpeed()
        2 -> VoiceSelection.currentVoiceId()
        4 -> {
            val manager = this.receiver as DrmLicenseManager
            val state = manager.state
            // The generation bump, both cache clears, the reset callback and the completion of
            // pending all run as one step under state.lock.
            synchronized(state.lock) {
                // Each reset raises the generation by exactly one.
                state.generation += 1L
                state.cached = null
                manager.cache.clear()
                (manager.onReset as () -> Any?).invoke()
                manager.pending.complete(null)
            }
            Unit
        }
        6 -> {
            val prefs = (this.receiver as ScopeProvider).host.prefs
            val lock = SessionGuard.lock
            // SessionGuard.lock is held while the name is read and the scope is built. The finally
            // block releases it even if UserScope's constructor throws.
            lock.lock()
            try {
                // Missing user info or a missing name both become an empty name.
                var name = prefs.userInfo()?.name
                if (name == null) {
                    name = ""
                }
                // The anonymous account gets an empty user name.
                val userName = if (name != "Anonymous") name else ""
                UserScope(userName, SessionGuard.timeoutMs, prefs, SessionGuard.context)
            } finally {
                lock.unlock()
            }
        }
        7 -> {
            val activity = this.receiver as RegisterEntryActivity
            val analytics = AnalyticsProvider.get()
            // The user id is recorded, the event is posted and the hooks run before sync starts
            // and the activity finishes.
            analytics.setUserProperty("LoginUserId", AccountManager.current().users.userId())
            EventHub.getDefault().post(LoginEvent())
            LoginHooks.afterLogin()
            // activeCallback may be null when no login is waiting, and then nothing is reported.
            SSOLoginActivity.activeCallback?.onResult(true)
            SyncStarter.start(activity, false)
            activity.finish()
            Unit
        }
        8 -> {
            (this.receiver as RegisterEntryActivity).handleIndicatorClick()
            Unit
        }
        9 -> {
            val holder = this.receiver as SessionHolder
            // The factory result must be a SessionSource. The snapshot keeps the version read at
            // creation.
            val source = holder.factory.invoke() as SessionSource
            SessionSnapshot(source.currentVersion(), source, holder)
        }
        11 -> {
            val scanning = QrUiState.Scanning
            val activity = this.receiver as QrLoginActivity
            // Open trace spans are finished and cleared before the state resets, so a new attempt
            // starts its own spans.
            activity.scanSpan?.finish()
            activity.confirmSpan?.finish()
            activity.scanSpan = null
            activity.confirmSpan = null
            activity.updateSession(null)
            activity.torchOn.value = false
            // A denied camera permission has three outcomes: open the app settings, resume
            // scanning, or ask again.
            if (activity.qrViewModel().uiState.value is QrUiState.PermissionDenied) {
                val value = activity.qrViewModel().uiState.value as QrUiState.PermissionDenied
                if (value.permanentlyDenied) {
                    // The system dialog will not show again; send the user to the app settings.
                    val uri = Uri.parse("package:" + activity.packageName)
                    activity.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri))
                } else if (PermissionCompat.check(activity, "android.permission.CAMERA") == 0) {
                    activity.setState(scanning)
                } else {
                    // The request is marked as outstanding before the launcher shows the system
                    // dialog.
                    activity.permissionRequested = true
                    activity.cameraPermissionLauncher.launch("android.permission.CAMERA", null)
                }
            } else {
                activity.setState(scanning)
            }
            Unit
        }
        12 -> {
            val activity = this.receiver as QrLoginActivity
            val value = activity.qrViewModel().uiState.value
            // Only a scanned code can be confirmed. Any other state, or a null store, does
            // nothing.
            val scanned = if (value is QrUiState.Scanned) value else null
            if (scanned != null) {
                val store = activity.qrViewModel().store
                if (store != null) {
                    // Without authorization the session is dropped and the flow fails with
                    // AUTH_REQUIRED, and confirmation never starts.
                    if (!(store.session as UserScope).isAuthorized()) {
                        activity.updateSession(null)
                        activity.setState(QrUiState.Failed(QrErrorReason.AUTH_REQUIRED))
                    } else {
                        // The span is stored on the activity so that case 11 can finish it.
                        val span = QrTracer.start(QrStage.CONFIRM)
                        activity.confirmSpan = span
                        activity.setState(QrUiState.Confirming(scanned.code))
                        activity.lifecycleScope.launch(
                            AppDispatchers.worker,
                            block = CoroutineTask(store, span, activity, scanned, null, 27) as suspend CoroutineScope.() -> Unit,
                        )
                    }
                }
            }
            Unit
        }
        13 -> {
            val activity = this.receiver as QrLoginActivity
            val torchOn = activity.torchOn
            run {
                if (activity.torchAvailable.value as Boolean) {
                    val on = torchOn.value as Boolean
                    // Without a controller or a camera the toggle ends and torchOn stays
                    // unchanged.
                    val controller = activity.cameraController ?: return@run
                    val camera = controller.camera ?: return@run
                    try {
                        val parameters = camera.parameters
                        // Turning the torch on needs "torch" among the supported flash modes.
                        // Turning it off needs no check.
                        if (!on) {
                            val supportedFlashModes = parameters.supportedFlashModes
                            if (supportedFlashModes == null || !supportedFlashModes.contains("torch")) {
                                return@run
                            }
                        }
                        parameters.flashMode = if (on) "off" else "torch"
                        camera.parameters = parameters
                    } catch (e: Exception) {
                        // If a camera call fails, torchOn stays unchanged.
                        return@run
                    }
                    // torchOn flips only after the new parameters were applied.
                    torchOn.value = !on
                }
            }
            Unit
        }
        14 -> {
            val viewModel = this.receiver as RedeemBookViewModel
            val value = viewModel.state.value as RedeemUiState
            // A redeem starts only from IDLE with a non-empty normalized code. Taps in any other
            // phase do nothing.
            if (value.phase == RedeemPhase.IDLE) {
                if (RedeemCodes.normalize(value.code).length > 0) {
                    val scope = AccountManager.current().users.userScope()
                    val request = RedeemRequest(scope.accountKey, scope)
                    // The request is kept on the view model so that case 15 can reuse it.
                    viewModel.pendingRequest = request
                    viewModel.update(RequestReducer(2, request))
                    viewModel.viewModelScope.launch(
                        AppDispatchers.worker,
                        block = CoroutineTask(viewModel, value, request, null, 29, false) as suspend CoroutineScope.() -> Unit,
                    )
                }
            }
            Unit
        }
        15 -> {
            val viewModel = this.receiver as RedeemBookViewModel
            if ((viewModel.state.value as RedeemUiState).phase == RedeemPhase.CONFIRMING) {
                var request = viewModel.pendingRequest
                if (request == null) {
                    // If the in-memory request is gone, restoreRequest is tried. If both are null,
                    // PhaseReducer(2) is applied and nothing is submitted.
                    request = viewModel.restoreRequest()
                }
                if (request == null) {
                    viewModel.update(PhaseReducer(2))
                } else {
                    viewModel.update(PhaseReducer(3))
                    viewModel.submit(RedeemStage.CONFIRM, request, RedeemTask(viewModel, null, 1))
                }
            }
            Unit
        }
        16 -> {
            val viewModel = this.receiver as RedeemBookViewModel
            // Outside CONFIRMING this does nothing.
            if ((viewModel.state.value as RedeemUiState).phase == RedeemPhase.CONFIRMING) {
                viewModel.update(PhaseReducer(4))
            }
            Unit
        }
        17 -> (this.receiver as PurchaseEvent).purchase.clear()
        // True when the reader direction is Default or Rtl.
        18 -> listOf(ReadingDirection.Default, ReadingDirection.Rtl)
            .contains((this.receiver as ReaderLayout).settings().presentation.direction)
        19 -> listOf(ReadingDirection.Default, ReadingDirection.Rtl)
            .contains((this.receiver as ReaderLayout).settings().presentation.direction)
        20 -> (this.receiver as PagerController).currentPage()
        21 -> {
            val view = this.receiver as View
            val sdkInt = Build.VERSION.SDK_INT
            // prepare runs only on API 30 and above. The capture session lookup below needs API
            // 29.
            if (sdkInt >= 30) {
                ViewCaptureCompat.prepare(view)
            }
            // The result is null below API 29, or when the view has no capture session.
            var binding: Any? = null
            if (sdkInt >= 29) {
                val session: ContentCaptureSession? = io.sentry.android.replay.util.DialogWindows.d(view)
                if (session != null) {
                    binding = CaptureBinding(session, view)
                }
            }
            binding
        }
        22 -> {
            // Builds the argument array for a call with defaults: parameter slots, a continuation
            // slot if suspending, the default masks, then one trailing slot. For example, 33 value
            // parameters on a non-suspend callable give size 33 and maskCount 2, so the array has
            // length 36.
            val callable = this.receiver as CallableImpl
            val parameters = callable.parameters
            val size = parameters.size + (if (callable.isSuspend) 1 else 0)
            val valueCount = parameters.count {
                (it as ParameterImpl).kind() == ParameterKind.VALUE || it.kind() == ParameterKind.CONTEXT
            }
            // One 32-bit default mask per 32 value parameters.
            val maskCount = (valueCount + 31) / 32
            val arguments = arrayOfNulls<Any>(size + maskCount + 1)
            for (item in parameters) {
                val parameter = item as ParameterImpl
                // Optional parameters that are not inline types get InlineTypes.defaultPrimitive
                // of their erased type. Vararg parameters get an empty array.
                if (parameter.isOptional() && !InlineTypes.isInlineType(parameter.type())) {
                    arguments[parameter.index()] = InlineTypes.defaultPrimitive(TypeErasure.erasure(parameter.type()))
                    continue
                }
                if (parameter.isVararg()) {
                    arguments[parameter.index()] = VarargDefaults.emptyArrayFor(parameter.type())
                }
            }
            // Every mask starts at 0. The continuation and trailing slots stay null.
            for (i in 0 until maskCount) {
                arguments[size + i] = 0
            }
            arguments
        }
        23 -> (this.receiver as TtsSettings).getSpeed()
        24 -> (this.receiver as TtsPlaybackController).currentState()
        26 -> (this.receiver as VoiceManager).mapRemoteVoiceId()
        27 -> (this.receiver as VoiceManager).getOrderedVoiceList()
        else -> null
    }
}
