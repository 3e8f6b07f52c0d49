/*
 * Reads the local shelf items and shelf archives into maps and passes them, with the client and
 * listener, to sync and merge steps before posting a completion task. It also runs the trial
 * purchase: it shows the helper's dialog, fetches a product id through the gate and starts the
 * purchase while the page is still attached. Failures become either an unpaid handler call or a
 * toast. Cancellation is rethrown as is, and the dialog is dismissed on every exit.
 */
package app.sync3

import app.base.TaskScope
import app.data.AppDatabase
import app.dispatch.DispatcherProvider
import drm.TrialGate
import app.library.ShelfArchivesForSyncSnapshot
import app.library.ShelfItemsForSyncSnapshot
import app.listener.SyncListener
import app.task.ShelfSyncCompletion
import app.trial.BookReadTrialFeature
import app.trial.DownloadErrorKind
import app.ui.TrialCallback
import com.bumptech.glide.e_2
import com.squareup.sqldelight.Query
import com.pelnetec.talnenia.R
import io.sentry.internal.debugmeta.c_2
import kotlinx.coroutines.CancellationException

/** 书架同步；试读 → 购买该书 */
internal object TrialPurchaseFlow {
    suspend fun syncShelfState(
        host: TaskScope,
        session: c_2,
        client: ShelfSyncClient,
        callback: SyncListener,
    ) {
        val dispatchers = client.dispatchers as DispatcherProvider
        val database = session.c as AppDatabase
        // The host is started before the database reads, so it is already running while the
        // snapshots are built.
        host.start()
        val queries = database.userDataQueries
        val localBooks = Query(
            -1523397714,
            queries.getShelfItemsForSyncSnapshot,
            queries.driver,
            "UserData.sq",
            "getShelfItemsForSyncSnapshot",
            "SELECT resourceId, clientArchiveId, status FROM ShelfItem",
        ) { cursor ->
            ShelfItemsForSyncSnapshot(cursor.getString(0)!!, cursor.getString(1), cursor.getLong(2)!!)
        }.executeAsList().associate {
            // A null archive id is stored as an empty string. Because associate keeps the last
            // pair for a key, a repeated resourceId keeps only its last row.
            it.resourceId to ShelfItemSnapshot(it.clientArchiveId ?: "", it.status)
        }
        val localArchives = Query(
            663604305,
            queries.getShelfArchivesForSyncSnapshot,
            queries.driver,
            "UserData.sq",
            "getShelfArchivesForSyncSnapshot",
            "SELECT clientArchiveId, archiveName, status\nFROM ShelfArchive",
        ) { cursor ->
            ShelfArchivesForSyncSnapshot(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!)
        }.executeAsList().associate {
            // Archives are keyed by clientArchiveId, and a repeated id keeps only the last row
            // read.
            it.clientArchiveId to ShelfArchiveSnapshot(it.archiveName, it.status)
        }
        // 各同步步骤依次在后台调度器上执行
        e_2.j0(dispatchers.background, ShelfSyncStep(session, client, null, 1))
        // The same step type runs twice, first with 1 and then with 0 as its last argument. The
        // merge step then receives both snapshot maps.
        e_2.j0(dispatchers.background, ShelfSyncStep(session, client, null, 0))
        e_2.j0(
            dispatchers.background,
            ShelfMergeStep(client, session, localBooks, callback, localArchives, null),
        )
        (session.b as TaskScope).post(ShelfSyncCompletion(client, session))
    }

    suspend fun purchaseTrial(
        feature: BookReadTrialFeature,
        gate: TrialGate,
        host: TaskScope,
    ) {
        val page = feature.page
        val owner = page.activity
        val dialog = owner.purchaseHelper
        try {
            gate.ensureActive()

            // runCatching keeps a failure to show the dialog from aborting the purchase.
            dialog?.let { runCatching { it.dialog.show() } }

            gate.productId = feature.fetchProductId(gate)
            // A second check after the suspending fetch stops a cancelled gate from going on to
            // use the fetched id.
            gate.ensureActive()
            // A detached page ends the flow without a toast, and the finally block still dismisses
            // the dialog.
            if (!page.isAttached()) {
                return
            }

            feature.trialProductId = gate.productId

            // A product id of zero or below counts as missing product info.
            if (feature.trialProductId <= 0) {
                ui.toast.ToastUtils.showToast(R.string.trial_product_info_missing)
                return
            }

            feature.startPurchase(dialog, gate)
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the generic handler below never turns it into a toast.
            throw ce
        } catch (e: Exception) {
            val apiCode = (e as? app.error.ApiException)?.code
            app.log.Logger.error(
                "BookReadTrialFeature",
                "[TRIAL] 获取商品或支付信息失败: code=$apiCode type=${e.javaClass.simpleName}",
            )
            // 页面已失效或请求已取消时不再提示
            if (!(page.isAttached() && gate.isActive())) {
                return
            }
            val kind = when {
                e is app.error.ApiException -> when (e.code) {
                    // A code of 2005 is handed to the helper only if a dialog exists, the id is
                    // positive and e.data is non-blank. For example, 2005 with blank data gives a
                    // data error toast instead.
                    2005 ->
                        if (dialog != null && feature.trialProductId > 0 && !e.data.isNullOrBlank()) {
                            DownloadErrorKind.DELEGATE_TO_HELPER_UNPAID
                        } else {
                            DownloadErrorKind.TOAST_DATA_ERROR
                        }
                    else -> DownloadErrorKind.TOAST_BUSINESS_ERROR
                }
                e is app.error.BusinessException -> DownloadErrorKind.TOAST_BUSINESS_ERROR
                // Any IOException is reported as a network error.
                e is java.io.IOException -> DownloadErrorKind.TOAST_NETWORK_ERROR
                else -> DownloadErrorKind.TOAST_DATA_ERROR
            }
            when (kind) {
                DownloadErrorKind.DELEGATE_TO_HELPER_UNPAID -> {
                    // The unpaid handler gets the failed product id and a "trial" analytics
                    // context, and it can resume through TrialCallback.
                    dialog?.handleUnpaid(
                        error = e,
                        bookIds = arrayListOf(gate.productId),
                        analyticsContext = app.util9.PurchaseAnalyticsContext(
                            bookId = feature.bookId,
                            selectedBookId = gate.productId,
                            source = "trial",
                        ),
                        scope = host,
                        onResume = TrialCallback(28, feature, gate),
                    )
                }
                DownloadErrorKind.TOAST_DATA_ERROR,
                DownloadErrorKind.TOAST_BUSINESS_ERROR,
                -> ui.toast.ToastUtils.showToast(R.string.trial_purchase_unavailable)
                DownloadErrorKind.TOAST_NETWORK_ERROR ->
                    ui.toast.ToastUtils.showToast(R.string.no_network_connect)
            }
            return
        } finally {
            // Dismissal runs after success, early return and failure alike, guarded by
            // runCatching.
            dialog?.let { runCatching { it.dialog.dismiss() } }
        }
    }
}
