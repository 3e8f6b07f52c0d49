package app.bridge

import analytics.PaymentEventInfo
import analytics.PaymentStage
import analytics.PaymentTracking
import android.app.Dialog
import android.content.Context
import android.graphics.PointF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.l2_2
import androidx.appcompat.widget.n1_2
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.h1_2
import androidx.profileinstaller.ProfileInstallReceiver
import com.google.android.gms.common.api.Status
import com.google.android.material.internal.CollapsingTextHelper
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadPermissionStore
import dialogs.PayFailedDialog
import java.io.IOException
import java.io.StringWriter
import jobs.SuspendTask
import v9.Logger2 as AppLog
import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONObject
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import payment.OrderStatusQuery
import payment.PaymentCallback
import payment.PaymentHelper
import payment.PaymentOutcome
import payment.RetryCancelListener
import q00.q_2
import app.configcache.f1_2
import app.configcache.i2_2
import app.configcache.x3_2
import retry.RetryPaymentAction
import strings.AppStrings
import timber.log.Timber
import ui.toast.ToastUtils as Toasts
import app.navigator.h_2
import app.image2.q3_2
import vy.Document
import vy.Element
import app.tasks3.f0_2
import app.tasks3.f_2
import app.tasks3.g_2
import app.tasks3.x_2
import app.tasks3.y_2
import readium.style.w_2


/**
 * Members of CallbackAdapter that nothing in the app calls; moved out unchanged: they need Readium,
 * Play services (wallet, measurement, install referrer), androidx webkit/profileinstaller/appcompat,
 * Material and Compose internals, or payment.PaymentHelper/PaymentCallback, which exist nowhere. Every
 * constructor call in the project is CallbackAdapter(3, ...) (dialog clicks) or CallbackAdapter(0, ...).
 */
private class CallbackAdapterPending(@JvmField val kind: Int, @JvmField val target: Any?) : n1_2, k9.d_2, kj.p_2, PaymentCallback, l2_2, p5.c_2, q7.n_2, qe.b4_2, xf.a_2, qd.i_2, p1.c_2, qb.a_2, uz.p_2, x6.c_2, t4.i_2 {

    constructor(scheduler: x3_2) : this(13, scheduler.l)

    /**
     * The application context is stored, not the one passed in. Both are checked by rd.x_2.g.
     */
    constructor(context: Context) : this(15, applicationContextOf(context))

    constructor(container: v00.f_2) : this(6, container)

    constructor(kind: Int) : this(kind, createTarget(kind))

    fun A(view: R2BasicWebView?, link: i00.s) {
        val fragment = target as EpubNavigatorFragment
        val href = i00.s.e(link, null, 3)
        val pending = fragment.i
        // A pending wz.e_2 state is cleared on any page load. An f_2 state is cleared only when
        // its URL matches the href just loaded, so loading another resource leaves it pending.
        // fragment.x() runs in every case.
        if (pending is wz.e_2) {
            fragment.i = g_2.a
        } else if (pending is f_2) {
            val pendingUrl = pending.a
            if (pendingUrl != null && pendingUrl.l(href)) {
                fragment.i = g_2.a
            }
        }
        fragment.x()
    }

    fun B(view: R2BasicWebView?, link: i00.s) {
        val fragment = target as EpubNavigatorFragment
        val viewModel = fragment.s()
        val scripts = iy.d_2.j()
        val webView = x_2(view)
        val css = viewModel.k.value as w_2
        val properties = ws.e0_2.Q(css.b.a(), css.c.a())
        scripts.add(y_2("readium.setCSSProperties(" + JSONObject(ws.e0_2.X(properties)) + ");", webView))
        val templates = viewModel.e
        val templatesJson = templates.b().toString()
        // The literal two-character sequence backslash-n in the serialized templates becomes a
        // space.
        var script = "readium.registerDecorationTemplates(" + templatesJson.replace("\\n", " ", false) + ");\n"
        // Only decorations whose locator href equals the loaded link's href are sent. A group
        // whose script comes back null is skipped.
        for ((group, decorations) in viewModel.l as Map<String, List<uz.g_2>>) {
            val updates = decorations
                .filter { it.b.a == i00.s.e(link, null, 3) }
                .map { h_2(it) }
            val groupScript = k7.i_2.s(updates, group, templates) ?: continue
            script = script + groupScript + "\n"
        }
        // Template registration comes first in this script, ahead of every group's decoration
        // updates.
        scripts.add(y_2(script, webView))
        for (command in iy.d_2.g(scripts)) {
            fragment.z(command as y_2)
        }
    }

    fun C(scaleFactor: Float, focusX: Float, focusY: Float) {
        val attacher = target as wb.n_2
        // Scaling goes ahead only while the current scale d() is below the limit e, or when the
        // gesture zooms out (factor below 1). For example, with d() = 3 and e = 3, a factor of 1.1
        // is ignored and a factor of 0.9 is applied.
        if (!(attacher.d() < attacher.e) && !(scaleFactor < 1.0f)) {
            return
        }
        attacher.m.postScale(scaleFactor, scaleFactor, focusX, focusY)
        attacher.a()
    }

    fun D(point: PointF): Boolean {
        return (target as EpubNavigatorFragment).s_2.a(c00.i_2(point))
    }

    fun E(): Boolean {
        val service = target as f1_2
        val versionCode: Int
        try {
            val packageManager = xd.b_2.a(service.a)
            if (packageManager == null) {
                val logger = service.f
                f1_2.h(logger)
                logger.o.b("Failed to get PackageManager for Install Referrer Play Store compatibility check")
                return false
            }
            versionCode = packageManager.e(128, "com.android.vending").versionCode
        } catch (e: Exception) {
            val logger = service.f
            f1_2.h(logger)
            logger.o.c(e, "Failed to retrieve Play Store version for Install Referrer")
            return false
        }
        // Only Play Store version codes at or above 80837300 pass. A missing PackageManager or any
        // lookup error is logged and counts as a failure.
        return versionCode >= 80837300
    }

    override fun a(): Boolean {
        return (target as kj.p_2).a()
    }

    override fun accept(client: Any?, taskSource: Any?) {
        when (kind) {
            19 -> {
                val service = (client as td.c_2).t() as td.a_2
                val completion = taskSource as te.i_2
                val message = target as rd.m?
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.c)
                if (message == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    message.writeToParcel(parcel, 0)
                }
                try {
                    // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed. The parcel
                    // holds the token, then 0 for a null message or 1 followed by the message.
                    service.b.transact(1, parcel, null, 1)
                } finally {
                    // Recycled even when transact throws. In that case the exception propagates
                    // and completion is never set.
                    parcel.recycle()
                }
                // Completion is set only after transact returns normally.
                completion.a.l(null)
            }
            else -> {
                val completion = taskSource as te.i_2
                val walletClient = client as ze.b_2
                val request = target as ue.f_2?
                val resultCallback = ze.d_2(completion, 0)
                try {
                    val service = walletClient.t() as ze.c_2
                    val bundle = walletClient.A()
                    val parcel = Parcel.obtain()
                    parcel.writeInterfaceToken(service.c)
                    me.a_2.b(parcel, request)
                    me.a_2.b(parcel, bundle)
                    me.a_2.c(parcel, resultCallback)
                    service.e1(parcel, 14)
                } catch (e: RemoteException) {
                    io.sentry.android.core.AppLog.error("WalletClientImpl", "RemoteException during isReadyToPay", e)
                    com.google.android.gms.internal.measurement.b4_2.C(Status.g, false, resultCallback.b)
                }
            }
        }
    }

    override fun b(origin: String?, name: String?, params: Bundle?) {
        val scion = target as i2_2
        // Only calls with an empty origin are accepted. The event is logged as "_err" with origin
        // "auto", and the name argument is unused.
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        scion.a1("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    override fun c(index: Int): Byte {
        return (target as kj.p_2).c(index)
    }

    override fun create(): Any {
        val config = target as a1.l
        return va.k_2(config.c as DownloadPermissionStore, config.d as io.sentry.android.sqlite.SdkRepository)
    }

    override fun d(index: Int): Boolean {
        return (target as kj.p_2).d(index)
    }

    override fun e(menu: o.k_2, item: MenuItem) {
        (target as o.e_2).f.removeCallbacksAndMessages(menu)
    }

    override fun f() {
        (target as kj.p_2).f()
    }

    override fun g(value: p5.b_2): Any? {
        return (target as (p5.b_2) -> Any?).invoke(value)
    }

    override fun getProxyController(): ProxyControllerBoundaryInterface {
        return py.a_2.c(
            ProxyControllerBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getProxyController()
        ) as ProxyControllerBoundaryInterface
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return py.a_2.c(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return py.a_2.c(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface
    }

    override fun h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun i(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are reported with data as their Throwable, and the other codes are only
        // debug-logged. Unknown codes log an empty message. The result code is set in every case.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            io.sentry.android.core.AppLog.error("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun j(context: Context) {
        (target as kj.p_2).j(context)
    }

    override fun onPaymentResult(orderId: String, paymentResultEnum: PaymentOutcome) {
        val helper = target as PaymentHelper
        val activity = helper.activity
        var order = helper.currentOrder
        if (order != null) {
            // Callbacks for any order other than the helper's current one are ignored, so late
            // results from an earlier order change nothing.
            if (!helper.isCurrentOrder(order) || (order.orderId as String?) != orderId) {
                order = null
            }
            if (order != null) {
                val eventInfo = order.eventInfo as PaymentEventInfo
                when (paymentResultEnum) {
                    PaymentOutcome.SUCCESS, PaymentOutcome.SUCCESS_ALT -> {
                        AppLog.log("\u6210\u529f\u6263\u6b3e\uff0c\u67e5\u8be2\u8ba2\u5355\u72b6\u6001")
                        var paidOrder = helper.currentOrder
                        if (paidOrder != null) {
                            if (!helper.isCurrentOrder(paidOrder) || (paidOrder.orderId as String?) != orderId) {
                                paidOrder = null
                            }
                            if (paidOrder != null) {
                                // Any running status query is cancelled before the new one is
                                // stored, so a helper runs at most one query job.
                                helper.cancelQuery()
                                val requestId = helper.requestId
                                val query = OrderStatusQuery(orderId, paidOrder, requestId)
                                val builder = com.bumptech.glide.e_2.loadingDialogOptions(activity)
                                builder.d = AppStrings.get(R.string.getting_order_payment_results)
                                val loadingDialog = k9.c_2(builder)
                                helper.loadingDialog = loadingDialog
                                helper.queryJob = tw.d0_2.C(
                                    h1_2.f(activity),
                                    lm.m.c,
                                    null,
                                    SuspendTask(helper, query, loadingDialog, null, 19),
                                    2
                                )
                            }
                        }
                    }
                    PaymentOutcome.CANCEL -> {
                        PaymentTracking.tracker.reportStage(eventInfo, PaymentStage.PAYMENT_CANCELLED, orderId)
                        Toasts.show(R.string.pay_canceled)
                        return
                    }
                    PaymentOutcome.EXCEPTION -> {
                        PaymentTracking.tracker.reportFailure(eventInfo, PaymentStage.PAYMENT_FAILED, "pay#exception", orderId)
                        Toasts.show(R.string.pay_error)
                        return
                    }
                    PaymentOutcome.FAILURE -> {
                        val tracker = PaymentTracking.tracker
                        val stage = PaymentStage.PAYMENT_FAILED_RETRY
                        tracker.reportFailure(eventInfo, stage, "pay#failure", orderId)
                        // When no retry is allowed, FAILURE ends after the failure report, with no
                        // dialog or toast.
                        if (helper.canRetry()) {
                            val retryDialog = PayFailedDialog(activity, 1)
                            val requestId = helper.requestId
                            retryDialog.onRetryClick = RetryPaymentAction(helper, retryDialog, requestId, order)
                            retryDialog.setOnCancelListener(RetryCancelListener(helper, retryDialog, requestId))
                            val previousDialog = helper.retryDialog
                            // The new dialog is stored before the old one is dismissed, so at most
                            // one retry dialog stays open.
                            helper.retryDialog = retryDialog
                            previousDialog?.dismiss()
                            retryDialog.show()
                            // The stage is marked only after the dialog is shown.
                            tracker.markStage(stage)
                            return
                        }
                    }
                }
            }
        }
    }

    override fun m(typeface: Typeface) {
        (target as CollapsingTextHelper).setExpandedTypeface(typeface)
    }

    override fun n(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override fun o(menu: o.k_2, item: o.m) {
        val popup = target as o.e_2
        val handler = popup.f
        // All pending steps are dropped first, so only the latest menu's delayed step survives.
        handler.removeCallbacksAndMessages(null)
        val menuInfos = popup.h_3
        val size = menuInfos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            // Entries are matched by identity. If the menu is not in the list, nothing is posted.
            // If it is the last entry, nextInfo is null.
            if (menu === (menuInfos[index] as o.d_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val nextInfo = if (index < menuInfos.size) menuInfos[index] as o.d_2 else null
        // The menu is the callback token, so e() removing callbacks for the same menu cancels this
        // step. The step runs 200 ms after now, measured on the uptime clock.
        handler.postAtTime(o.c_2(this, nextInfo, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun p(first: String, second: String): Boolean {
        return (target as kj.p_2).p(first, second)
    }

    override fun q(velocity: Float): Boolean {
        // A zero velocity starts no fling, returns false and leaves any running animation alone.
        if (velocity == 0.0f) {
            return false
        }
        // The running scroll animation is stopped before the fling. The velocity is truncated
        // toward zero.
        u()
        (target as NestedScrollView).k(velocity.toInt())
        return true
    }

    override fun r(): Boolean {
        return (target as kj.p_2).r()
    }

    override fun s(): Float {
        // The sign is flipped from the view's vertical scroll factor.
        return -(target as NestedScrollView).getVerticalScrollFactorCompat()
    }

    override fun onEmptyResponse(orderId: String) {
        val helper = target as PaymentHelper
        var order = helper.currentOrder
        if (order != null) {
            if (!helper.isCurrentOrder(order) || (order.orderId as String?) != orderId) {
                order = null
            }
            if (order != null) {
                PaymentTracking.tracker.reportStage(order.eventInfo as PaymentEventInfo, PaymentStage.EMPTY_RESPONSE, orderId)
            }
        }
    }

    override fun u() {
        (target as NestedScrollView).d.abortAnimation()
    }

    /** Looks up the note referenced by the first noteref link in [html] and returns its cleaned text. */
    suspend fun v(baseUrl: q00.s, html: String): Any? {
        val document: Element? = try {
            q3_2.A(html)
        } catch (e: Exception) {
            null
        }
        if (document == null) {
            return null
        }
        // Any missing step returns null: no noteref, no href, an unparsable URL, or a URL without
        // a fragment.
        val noteRefs = document.f0("a[epub:type=noteref]") ?: return null
        val noteRef = noteRefs.a() as Element? ?: return null
        val href = noteRef.d("href") ?: return null
        val noteUrl = oh.d_2.k(href) ?: return null
        val fragmentId = noteUrl.e() ?: return null
        // The note's URL is resolved against baseUrl, so relative hrefs point into the same
        // publication.
        val resourceUrl = baseUrl.B(noteUrl).v()
        var noteText: String? = try {
            val resource = (target as v00.f_2).b0(resourceUrl) as c10.m?
            if (resource == null) {
                null
            } else {
                val noteDocument: Document?
                try {
                    val bytesResult = resource.h0(null) as q_2
                    val textResult: q_2 = when (bytesResult) {
                        is q00.p_2 -> a8.f_2.m(bytesResult.b as ByteArray) as q_2
                        is q00.o_2 -> q00.o_2(bytesResult.b)
                    }
                    // A failed read or decode carries through as the failure result, whose a()
                    // gives the document (null when none).
                    val documentResult: q_2 = when (textResult) {
                        is q00.p_2 -> q00.p_2(q3_2.A(textResult.b as String))
                        is q00.o_2 -> q00.o_2(textResult.b)
                    }
                    noteDocument = documentResult.a() as Document?
                } catch (e: Throwable) {
                    // A failure from close is passed to m7.a_2.h together with the original error,
                    // which is then rethrown.
                    try {
                        resource.close()
                    } catch (closeError: Throwable) {
                        m7.a_2.h(e, closeError)
                    }
                    throw e
                }
                // The resource is closed before the fragment lookup on the success path too.
                resource.close()
                val matches = noteDocument?.f0("#$fragmentId")
                val note = matches?.a() as Element?
                note?.Y()
            }
        } catch (e: Exception) {
            // Exceptions are logged and give no note. Other Throwables still propagate.
            Timber.a.b(e)
            null
        }
        if (noteText != null) {
            // Text rejected by jw.r.r0 counts as no note.
            if (jw.r.r0(noteText)) {
                noteText = null
            }
            if (noteText != null) {
                val cleaned = q3_2.e(noteText, wy.f_2.e())
                return bz.n_2(cleaned)
            }
        }
        return null
    }

    fun w(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as lh.d_2
            val encoder = lh.e_2(writer, config.a, config.b, config.c, config.d)
            encoder.h(value)
            encoder.j()
            // Flushing pushes buffered output into the StringWriter before it is read.
            encoder.b.flush()
        } catch (e: IOException) {
            // Whatever was written before the failure is returned.
        }
        // After an IOException, whatever was written so far is still returned.
        return writer.toString()
    }

    fun x(): e00.p_2 {
        return ((target as EpubNavigatorFragment).s().i.a.value as f0_2).p
    }

    override fun onPaymentError(orderId: String, error: Throwable) {
        val helper = target as PaymentHelper
        var order = helper.currentOrder
        if (order != null) {
            if (!helper.isCurrentOrder(order) || (order.orderId as String?) != orderId) {
                order = null
            }
            if (order != null) {
                PaymentTracking.tracker.reportError(order.eventInfo as PaymentEventInfo, error, orderId)
            }
        }
    }

    fun z(type: c00.b_2, dragEvent: uz.o_2): Boolean {
        val fragment = target as EpubNavigatorFragment
        val inputListener = fragment.s_2
        var startPoint = dragEvent.b
        val page = fragment.p()
        if (page != null) {
            // Shift the point by the page container's top padding.
            val paddingTop = page.c.paddingTop
            // Only y moves. Without a page, the raw start point is used.
            startPoint = PointF(startPoint.x, startPoint.y + paddingTop)
        }
        val offset = dragEvent.d
        return inputListener.b(c00.c_2(type, startPoint, offset))
    }

    companion object {
        private fun applicationContextOf(context: Context): Context {
            rd.x_2.g(context)
            val applicationContext = context.applicationContext
            rd.x_2.g(applicationContext)
            return applicationContext
        }

        private fun createTarget(kind: Int): Any {
            return when (kind) {
                22 -> {
                    val store = androidx.lifecycle.k_2(1)
                    // Entry runs only while b is false. If c is already set, the message is
                    // reported before b() runs again.
                    if (!store.b) {
                        if (store.c) {
                            q1.a_2.a("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                        }
                        store.b()
                        store.c = true
                    }
                    store
                }
                else -> if (vj.c_2.a.d) kj.j_2() else kj.l()
            }
        }
    }
}
