package app.core2

import app.analytics.SessionAuthHost
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.f3_2
import androidx.lifecycle.lifecycleScope
import bu.i0_2
import bu.l0_2
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.measurement.i1_2
import com.google.android.gms.internal.measurement.l1_2
import com.google.android.gms.internal.measurement.y0_2
import com.google.android.gms.tasks.Task
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.SettingActivity
import com.pelnetec.talnenia.ui.account.OrderDetailActivity
import com.pelnetec.talnenia.ui.account.register.RegisterActivity
import com.pelnetec.talnenia.ui.user.DeleteAccountActivity
import account.AccountStatus
import app.login.DialogResultCallback
import environment.HostEnvironment
import host.AuthHost
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Arrays
import java.util.EnumMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.launch
import app.configcache.b4_2
import app.configcache.f1_2
import app.configcache.k2_2
import app.configcache.q1_2
import app.configcache.x3_2
import qx.a0_2
import app.entity.ApiException
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import ssotrace.AuthErrorMapper
import app.contact.Operation
import app.contact.OperationContext
import app.contact.StepOutcome
import t4.e0_2
import app.epub.TaskDispatcher
import tw.d2_2

/** Members of TaggedDispatcher that nothing in the app calls; moved out unchanged: they need classes that exist nowhere (copies of Play services, Crashlytics, Stripe and kotlin-reflect internals). */
// old header of TaggedDispatcher: ) : DialogResultCallback, k9.d_2, j9.e_2, f3_2, pa.e_2, k2_2, b4_2, sv.g_2, qd.i_2, vv.m, te.h_2 {
private class TaggedDispatcherPending(val kind: Int, var target: Any?) {
    constructor(view: View) : this(22, null) {
        target = if (Build.VERSION.SDK_INT >= 30) {
            val controller = e0_2(21, view)
            controller.c = view
            controller
        } else {
            LegacyViewController(21, view)
        }
    }

    // when (kind) branch of constructor(kind: Int) for kind 23, which nothing builds:
    // 23 -> te.o_2()
    // when (kind) branch of constructor(kind: Int) that only served kind 15:
    // 15 -> EnumMap<q1_2, qe.i_2>(q1_2::class.java)
    /**
     * The map is copied into a new EnumMap, so later setSource calls never change the caller's map
     * and the caller's later edits never reach this one.
     */
    constructor(values: EnumMap<q1_2, qe.i_2>) : this(15, EnumMap<q1_2, qe.i_2>(q1_2::class.java).apply { putAll(values) })

    constructor(text: EditText) : this(28, a8.l(text))

    constructor(owner: wg.j_2, label: String?) : this(26, owner)

    @Throws(c5.c_2::class, IOException::class, ma.r::class, pa.a_2::class)
    override fun a(capacity: Int, pathname: HttpURLConnection): String {
        // A pa.a_2 is rethrown as a new pa.a_2 whose message comes from ma.r with 403. A pa.i_2
        // becomes ma.r with 422.
        try {
            return (this.target as pa.e_2).a(capacity, pathname)!!
        } catch (ex: pa.a_2) {
            val detail = ma.r(403, ex.message, null, null).d
            throw pa.a_2(detail)
        } catch (ex: pa.i_2) {
            throw ma.r(422, ex.message, null, null)
        }
    }

    override fun accept(client: Any?, callback: Any?) {
        val c = callback as te.i_2
        val print = client as ze.b_2
        val pretty = this.target as ue.m
        val pw = print.A()
        pw.putBoolean("com.google.android.gms.wallet.EXTRA_USING_AUTO_RESOLVABLE_RESULT", true)
        val instance = ze.d_2(c, 2)
        try {
            val target = print.t() as ze.c_2
            // The interface token goes first, then pretty, pw and instance in that order, which
            // the receiving side reads back as the arguments of transaction 19.
            val token = Parcel.obtain()
            token.writeInterfaceToken(target.c)
            me.a_2.b(token, pretty)
            me.a_2.b(token, pw)
            me.a_2.c(token, instance)
            target.e1(token, 19)
        } catch (e: RemoteException) {
            io.sentry.android.core.AppLog.error("WalletClientImpl", "RemoteException getting payment data", e)
            val status = Status.g
            val source = instance.b
            if (status.d()) {
                source.a.l(null)
            } else {
                source.a.k(rd.x_2.k(status))
            }
        }
    }

    override fun b(appId: String?, name: String?, params: Bundle?) {
        val service = target as x3_2
        // A null or empty appId drops the event after an optional warning. Nothing is posted to
        // the service.
        if (TextUtils.isEmpty(appId)) {
            val logger = service.l
            if (logger != null) {
                val channel = logger.f
                f1_2.h(channel)
                channel.g.c(name, "AppId not known when logging event")
            }
            return
        }
        service.D().e1(o.c_2(this, appId, name, params, 9))
    }

    override fun c(settings: Any?): te.o_2 {
        val appSettings = settings as eh.c_2?
        val controller = (target as wg.j_2).e
        // With no settings, an already-completed task with a null result is returned and no
        // reports are sent.
        if (appSettings == null) {
            io.sentry.android.core.AppLog.warn(
                "FirebaseCrashlytics",
                "Received null app settings, cannot send reports at crash time.",
                null
            )
            return g5_2.m(null)
        }
        return g5_2.E(Arrays.asList<Task<*>>(wg.m.a(controller), controller.m_2.p(null, controller.e.a)))
    }

    override fun d(confirmed: Boolean) {
        val activity = target as SettingActivity
        if (confirmed) {
            activity.startActivity(Intent(activity, DeleteAccountActivity::class.java))
        }
    }

    override fun e(appId: String?, status: Int, error: Throwable?, body: ByteArray?, headers: MutableMap<*, *>?) {
        (target as f1_2).d(status, error, body)
    }

    fun registerEventListener(listener: og.b_2) {
        val sdk = target as l1_2
        val listeners = sdk.c
        // The duplicate check and the add share one lock on listeners, so two concurrent calls
        // cannot both add the same listener. The return inside it leaves the whole function.
        val wrapper = synchronized(listeners) {
            for (index in 0 until listeners.size) {
                if (listener == (listeners[index] as Pair<*, *>).first) {
                    io.sentry.android.core.AppLog.warn("FA", "OnEventListener already registered.")
                    return
                }
            }
            val created = i1_2(listener)
            listeners.add(Pair(listener, created))
            created
        }
        // Registration is first tried directly on the calling thread. When sdk.f is null, or one
        // of the listed exceptions is thrown, it is retried through sdk.a. Any other exception
        // propagates, and then the listener stays in the list without being registered.
        if (sdk.f != null) {
            try {
                sdk.f!!.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e: Exception) {
                if (e is RemoteException || e is BadParcelableException || e is IllegalArgumentException ||
                    e is IllegalStateException || e is NetworkOnMainThreadException || e is NullPointerException ||
                    e is SecurityException || e is UnsupportedOperationException
                ) {
                    io.sentry.android.core.AppLog.warn(
                        "FA",
                        "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                    )
                } else {
                    throw e
                }
            }
        }
        sdk.a(y0_2(sdk, wrapper, 3))
    }

    override fun k0(dialog: Dialog, view: View, position: Int) {
        dialog.dismiss()
        val activity = target as DeleteAccountActivity
        val status = activity.status
        // isDeleting is set before the coroutine starts, so a second tap while deletion runs does
        // nothing. The dialog is dismissed even when deletion is skipped.
        val deleting = activity.isDeleting
        if (status == AccountStatus.AVAILABLE && !deleting) {
            activity.isDeleting = true
            activity.prepareDelete()
            activity.commProgressDialog.show()
            activity.lifecycleScope.launch(lm.m.c) {
                activity.deleteAccount()
            }
        }
    }

    override fun lock() {
        (target as ReentrantLock).lock()
    }

    /** Maps a numeric source code to its consent source; unknown codes stay UNSET. */
    fun setSourceCode(type: q1_2, code: Int) {
        // Both -20 and 0 map to API. Any code not listed here is stored as UNSET.
        val source = when (code) {
            -30 -> qe.i_2.TCF
            -20 -> qe.i_2.API
            -10 -> qe.i_2.MANIFEST
            0 -> qe.i_2.API
            30 -> qe.i_2.INITIALIZATION
            else -> qe.i_2.UNSET
        }
        (target as EnumMap<q1_2, qe.i_2>).put(type, source)
    }

    fun setSource(type: q1_2, source: qe.i_2) {
        (target as EnumMap<q1_2, qe.i_2>).put(type, source)
    }

    /**
     * For kind 15 this gives "1" followed by one zzb() value per q1_2 in declaration order.
     * Missing entries count as UNSET, so with three types the result has four characters.
     */
    override fun toString(): String {
        return when (kind) {
            15 -> {
                val builder = StringBuilder("1")
                for (type in q1_2.values()) {
                    val source = (target as EnumMap<q1_2, qe.i_2>)[type] ?: qe.i_2.UNSET
                    builder.append(source.zzb())
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    override fun unlock() {
        (target as ReentrantLock).unlock()
    }

    override fun w(classId: fv.b_2): sv.f_2? {
        // The first non-null match from a tv.c_2 fragment wins. Fragments of other types are
        // skipped.
        for (fragment in bu.y_2.i(target as l0_2, classId.a) as ArrayList<i0_2>) {
            if (fragment is tv.c_2) {
                val found = fragment.j.w(classId)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    companion object {
        @JvmStatic
        @Throws(la.a_2::class)
        fun validateRequest(activity: lm.h0_2, request: b2.j_2) {
            activity.applicationContext
            // Int.MIN_VALUE marks an invalid request code. A valid code still needs a Uri in
            // request.e.
            val message = if (request.b != Int.MIN_VALUE) {
                if ((request.e as Uri?) == null) {
                    activity.getString(R.string.error_app_link_uri_or_return_url_required)
                } else {
                    null
                }
            } else {
                activity.getString(R.string.error_request_code_invalid)
            }
            if (message != null) {
                throw la.a_2(message)
            }
        }
    }
}

/** More members of TaggedDispatcher that nothing in the app calls (only the unbuilt continuation frame
 * app/contact/OperationStepContinuation.java calls executeStaged); moved out unchanged: the SSO trace role needs
 * SessionAuthHost, OperationContext, HostEnvironment, AuthErrorMapper and xx/jw/qq/uq/tw/j3/tx, which exist nowhere.
 * The constructor branches 6 and 11 are built only by PayPalPaymentManagerPending. */
private class TaggedDispatcherPending2(val kind: Int, var target: Any?) {
    constructor(owner: SessionAuthHost) : this(10, owner)

    constructor(kind: Int) : this(kind, null) {
        target = when (kind) {
            6 -> TaggedHandler(6)
            11 -> TaggedDispatcher(6)
            else -> {
                if (Build.VERSION.SDK_INT >= 28) {
                    j3.a0_2()
                } else {
                    tx.d0_2(10)
                }
            }
        }
    }

    /**
     * Writes one SSO trace line for [stage]; the elapsed time is measured from [startedAt].
     */
    fun logStage(
        stage: Operation,
        context: OperationContext,
        fields: io.ktor.utils.io.internal.p_2,
        startedAt: Long = System.currentTimeMillis(),
        stats: com.bumptech.glide.e_2? = null,
    ) {
        val host = target as SessionAuthHost
        val product = context.product
        var peer: String? = context.sourcePackage
        // The peer is the source package only if the product lists it for the current environment.
        // Otherwise, including when sourcePackage is null, the product name is logged.
        if (!product.androidPackages((host.environment as HostEnvironment).config.isProdEnv()).contains(context.sourcePackage)) {
            peer = null
        }
        if (peer == null) {
            peer = product.name
        }
        var operationId = context.operationId
        // An empty operationId is replaced by a generated one, so the op field always has a value.
        if (operationId.length == 0) {
            operationId = xx.d_2.f()
        }
        // Only this derived value goes into the log, never the raw operationId.
        val operationHash = jw.r.R0(8, qq.i_2.a(jw.y_2.O(operationId)))
        var elapsed = System.currentTimeMillis() - startedAt
        // A wall clock set back during the stage would give a negative duration, so it is clamped
        // to 0.
        if (elapsed < 0L) {
            elapsed = 0L
        }
        val statsText = if (stats != null) {
            " candidates=0 complete=0 presence=0 tombstones=0"
        } else {
            ""
        }
        // windowMs and freshToken appear only when fields.e is set. A null fields.f is printed as
        // freshToken=false.
        val windowMs = fields.e as Long?
        val windowText = if (windowMs != null) {
            " windowMs=$windowMs freshToken=${(fields.f as Boolean?) == true}"
        } else {
            ""
        }
        // "none" is logged when no error is attached, as on the start line and on a successful
        // result.
        val reason = (fields.c as AuthError?)?.reason?.name ?: "none"
        val message = "WDSSO stage=${stage.value} dir=${context.direction.value} peer=$peer" +
            " action=${context.action.value} result=${(fields.d as StepOutcome).value} reason=$reason" +
            " errno=${fields.b} elapsedMs=$elapsed op=$operationHash$statsText$windowText"
        uq.c_2.a(2, message, "SessionAuthHost")
    }

    /**
     * Runs [block] and traces its start, its result or the failure it ends with.
     */
    suspend fun <T> executeStaged(
        stage: Operation,
        context: OperationContext,
        errorOf: (T) -> AuthError? = { null },
        errnoOf: (T) -> Int = { 0 },
        block: suspend () -> T,
    ): T {
        val startedAt = System.currentTimeMillis()
        // The start line and the result line share startedAt, so the elapsedMs on the result
        // covers the whole block.
        logStage(stage, context, io.ktor.utils.io.internal.p_2(null, 0, StepOutcome.Start), startedAt)
        try {
            val result = block()
            logStage(stage, context, io.ktor.utils.io.internal.p_2(errorOf(result), errnoOf(result)), startedAt)
            return result
        } catch (e: Throwable) {
            // Every failure is traced and then rethrown unchanged, so a CancellationException
            // still cancels the calling coroutine after it is logged as AppCancelled.
            val error = when (e) {
                is ApiException -> e.error
                is d2_2 -> AuthError(AuthErrorSource.SsoTransport, AuthErrorReason.Timeout)
                is CancellationException -> AuthError(AuthErrorSource.Operation, AuthErrorReason.AppCancelled)
                else -> AuthErrorMapper.fromThrowable(e)
            }
            logStage(stage, context, io.ktor.utils.io.internal.p_2(error), startedAt)
            throw e
        }
    }
}
