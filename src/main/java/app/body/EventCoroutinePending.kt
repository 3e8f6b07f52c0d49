package app.body

import android.app.job.JobParameters
import app.callbacks.SuspendTask
import app.config.MappingFunction
import app.alipay.LambdaSwitch
import app.contact.Endpoint
import app.contact.Operation
import app.contact.OperationContext
import app.core2.TaggedDispatcher
import app.entity.InstallCredentials
import app.logging.EventLogger
import app.remote.ResourceClient
import app.result.Results
import app.sync.AutoSyncTrigger
import app.sync.SyncTrigger
import app.tts4.SdkInitializer
import app.ui.SuspendCaseLambda
import app.vault.UserScope
import analytics.PlaceholderSpan
import com.pelnetec.talnenia.drm.DrmRenewScheduler
import ax.e_2
import g1.i_2
import tw.a0_2
import tw.d0_2
import vw.w_2
import vw.x_2
import kotlin.coroutines.coroutineContext

/** Members of EventCoroutine that nothing in the app calls; moved out unchanged: kinds other than 9 (only BookNoteRepository builds EventCoroutine, with kind 9); they need obfuscated library internals (tw, g1, ax, vw, lg, zr) and classes or members that exist nowhere (OperationContext, ResourceClient, PlaceholderSpan, Body.S/T, AutoSyncTrigger.downloadCallbacks, a matching SuspendCaseLambda constructor). */
private class EventCoroutinePending(val kind: Int) {
    var receiver: Any? = null

    suspend fun run(value: Any?): Any? = when (kind) {
        0 -> {
            Results.throwOnFailure(value)
            (receiver as Body).S()
        }
        1 -> {
            Results.throwOnFailure(value)
            (receiver as Body).T()
        }
        2 -> {
            val that = receiver as JobParameters
            Results.throwOnFailure(value)
            val queryDockState = DrmRenewScheduler.fromExtras(that.extras)
            // A task is queued only when the extras yield a value. The branch returns Unit either
            // way.
            if (queryDockState != null) {
                val persistableBundle = that.extras
                d0_2.N(e_2.c, SuspendTask(queryDockState, persistableBundle, null, 15))
            }
            Unit
        }
        // Kinds 3 and 4 run the same body.
        3, 4 -> {
            val that = receiver as UserScope
            Results.throwOnFailure(value)
            com.bumptech.glide.e_2.k0(that, SuspendCaseLambda(that, null))
            Unit
        }
        5 -> {
            val that = receiver as SyncTrigger
            Results.throwOnFailure(value)
            AutoSyncTrigger.downloadCallbacks.retire(that)
        }
        6 -> {
            val that = receiver as a0_2
            Results.throwOnFailure(value)
            while (d0_2.y(that.coroutineContext)) {
                i_2.v(coroutineContext).a(MappingFunction(1))
            }
            Unit
        }
        7 -> {
            val that = receiver as a0_2
            Results.throwOnFailure(value)
            // Each pass waits before it sends, and the loop is rechecked only after both steps.
            while (d0_2.z(that)) {
                // Fails fast while the config has not been set yet.
                PlaceholderSpan.config
                d0_2.o(300000L)
                EventLogger.log(2, "Periodic event sender triggered.", "EventLogger")
                PlaceholderSpan.sendEvents()
            }
            Unit
        }
        8 -> {
            val that = receiver as a0_2
            Results.throwOnFailure(value)
            while (d0_2.z(that)) {
                // Same shape as kind 7, but with a longer wait and a location update in place of
                // the send.
                d0_2.o(7200000L)
                EventLogger.log(2, "Scheduled location update triggered.", "EventLogger")
                PlaceholderSpan.updateLocation()
            }
            Unit
        }
        10 -> {
            val that = receiver as InstallCredentials
            Results.throwOnFailure(value)
            val manager = SdkInitializer.requireSdk().sessionManager.ssoLoginManager()
            // Built once so the operation context and the follow-up lambda get the same source
            // string.
            val ssoSource = "sso-source-" + ResourceClient.sourceId()
            TaggedDispatcher.dispatch(
                manager.client,
                Operation.Sign,
                OperationContext(that.token, source = ssoSource, endpoint = Endpoint.Source),
                LambdaSwitch(15),
                SuspendCaseLambda(manager, that, ssoSource, null, 11),
            )
        }
        11 -> {
            val that = receiver as x_2
            Results.throwOnFailure(value)
            d0_2.o(100L)
            // This loop has no exit, so this branch never returns a value.
            while (true) {
                (that as w_2).d.s(Unit)
                d0_2.o(100L)
            }
        }
        else -> {
            Results.throwOnFailure(value)
            lg.b_2.w((receiver as zr.b_2).b()).d()
        }
    }
}
