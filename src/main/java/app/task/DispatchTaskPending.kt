package app.task

import android.app.Activity
import android.app.job.JobParameters
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.lifecycle.k_2
import androidx.lifecycle.w_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import auth.CredentialResultHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.microsoft.clarity.i.r
import com.microsoft.clarity.k.L
import com.microsoft.clarity.k.n_2
import component.QueueRecordFactory
import component.RecordFactoryC
import credentials.CredentialCallback
import credentials.CredentialError
import delivery.SendContext
import delivery.TransportHub
import app.dispatch2.CompletionSource
import download.DownloadListener
import download.SelectTextGetter
import futures.CancelledMarker
import futures.SettableResult
import kotlin.jvm.functions.Function1
import java.util.concurrent.CountDownLatch
import priority.SendPriority
import reports.ReportSendQueue
import requests.CredentialRequestController
import response.CredentialResponse
import result.RetryResult
import work.ForegroundRunnable
import select.RecordFactoryG
import select.Timestamp2
import com.stripe.android.ui.core.elements.q_2
import textselect.TextSelectMenu
import com.pelnetec.talnenia.ui.read.VerseDialog
import com.pelnetec.talnenia.ui.reader.readium.TableViewerActivity
import com.pelnetec.talnenia.ui.reader.readium.WebViewSnapshotController
import com.pelnetec.talnenia.ui.reader.readium.BitmapCacheEntry
import java.lang.ref.WeakReference
import android.graphics.Rect
import v9.Logger2
import kotlin.jvm.internal.Ref
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import app.reader5.FixedPageIdentity

/**
 * Members of DispatchTask that nothing in the app calls; moved out unchanged: no constructor call builds
 * these kinds, and they are copies of library internals (Clarity, AndroidX lifecycle/WorkManager/credentials
 * Play services, Google transport scheduler) that need classes existing nowhere (CompletionSource,
 * ForegroundRunnable, SettableResult, QueueRecordFactory, ReportSendQueue, TransportHub, CredentialResultHandler ...);
 * kinds 9, 12, 13 and 17 need select.RecordFactoryG, Stripe's q_2 callback, textselect.TextSelectMenu and
 * ui.read.VerseDialog, which exist nowhere; kind 11 is built only by WebViewVisualStateCallback, which nothing
 * builds, and needs ReadiumPageView of the fixed-layout navigator, which nothing in the app builds.
 */
private class DispatchTaskPending(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) {
    fun run() {
        when (kind) {
            0 -> r.a(first as r, second as Activity)
            1 -> r.a(first as r, second as Function1<*, *>)
            2 -> (first as CompletionSource).callback.onFailure(DownloadListener(second as SelectTextGetter, null))
            3 -> (first as CompletionSource).callback.onSuccess(second as String?)
            4 -> {
                val queue = first as k_2
                // offer returns false when the queue has no room. Throwing here means a runnable
                // is never dropped silently.
                if (!queue.d.offer(second as Runnable)) throw IllegalStateException("cannot enqueue any more runnables")
                queue.a()
            }
            // If the source future was already cancelled, the result is cancelled with
            // interruption allowed, and the worker is not started.
            5 -> (first as ForegroundRunnable).let { t -> if (t.future.value !is CancelledMarker) (second as SettableResult).setFuture(t.worker.a()) else (second as SettableResult).cancel(true) }
            6 -> (first as JobInfoSchedulerService).jobFinished(second as JobParameters, false)
            7 -> L.b(first as WebView, second as L)
            8 -> n_2.a(first as n_2, second as Activity)
            11 -> {
                val view = first as ReadiumPageView
                val snapshot = second as FixedPageIdentity
                // The page may have been released, re-bound to another page, or detached since
                // this was posted. Only a view still showing the captured identity and still
                // attached gets onPageReady.
                if (!(view.isReleased || view.state.identity != snapshot || !view.container.isAttachedToWindow)) {
                    view.listener.onPageReady(view)
                }
            }
            18 -> (first as QueueRecordFactory).lifecycle.a(w_2(1, second as RecordFactoryC, first as QueueRecordFactory))
            19 -> {
                val queue = first as ReportSendQueue
                val countDownLatch = second as CountDownLatch
                try {
                    (queue.transport.context as SendContext).withPriority(SendPriority.HIGHEST).also { TransportHub.getInstance().uploader.upload(it, 1) }
                } catch (ignored: Exception) {
                    // 失败时忽略，仍然释放等待方
                }
                // Runs after a failed upload too, so a thread waiting on the latch is always
                // released when the upload throws an Exception.
                countDownLatch.countDown()
            }
            20 -> CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(first as CredentialCallback, second as Ref.ObjectRef<*>)
            21 -> CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(first as CredentialCallback, second as Exception)
            22 -> {
                val innerWorkerless = first as ConstraintTrackingWorker
                val constraintFuture = second as ListenableFuture<*>
                // Holding the lock on f makes reading g and writing h one step with respect to
                // other code locking f.
                synchronized(innerWorkerless.f) {
                    if (innerWorkerless.g) {
                        innerWorkerless.h.set(RetryResult())
                    } else {
                        innerWorkerless.h.setFuture(constraintFuture)
                    }
                }
            }
            23 -> (first as CredentialResultHandler).onResult(second)
            24 -> (first as CredentialResultHandler).onError(second as CredentialError)
            25 -> ((first as CredentialRequestController).callback() as CredentialResultHandler).onResult(second as CredentialResponse?)
            26 -> ((first as CredentialRequestController).callback() as CredentialResultHandler).onError(second as CredentialError)
            // The ObjectRef element is read when this runs, not when it was posted.
            27 -> ((first as CredentialRequestController).callback() as CredentialResultHandler).onResult((second as Ref.ObjectRef<*>).element)
            9 -> (first as RecordFactoryG).deliver(second as Timestamp2, Unit)
            12 -> {
                val capturedEntry = second as BitmapCacheEntry
                val bitmap = capturedEntry.bitmap
                // The weak reference lets a pending post not keep the controller alive. If the
                // controller is gone, the frame is dropped.
                val controller = (first as WeakReference<WebViewSnapshotController>).get()
                // The identity check means only the latest capture commits; an older entry that a
                // newer one replaced is ignored.
                if (controller != null && controller.pendingEntry === capturedEntry) {
                    // Cleared before the capture call, so running this again for the same entry
                    // does nothing.
                    controller.pendingEntry = null
                    controller.logEvent("frame_committed", bitmap.width, bitmap.height)
                    try {
                        val callback = q_2(
                            26,
                            controller,
                            capturedEntry
                        )
                        // A copy of the bounds is passed, so the handler cannot change the entry's
                        // own Rect.
                        controller.captureHandler.invoke(controller.target, Rect(capturedEntry.bounds), bitmap, callback)
                    } catch (ignored: IllegalArgumentException) {
                        controller.reportFailure("capture_unavailable")
                    }
                }
            }
            13 -> {
                (first as TextSelectMenu).visibility = View.VISIBLE
                (second as ReadiumReaderActivity).onSelectionMenuShown()
            }
            17 -> {
                val activity = first as TableViewerActivity
                val link = second as String
                // runCatching catches any Throwable from building or showing the dialog. The
                // failure is only logged and the dialog result is unused.
                val dialogResult = kotlin.runCatching {
                    val dialog = VerseDialog(activity)
                    dialog.show()
                    dialog.showVerseLink(link, activity.intent.getStringExtra("resourceId"))
                    dialog
                }
                dialogResult.exceptionOrNull()?.let { throwable ->
                    Logger2.error(
                        "TableViewerActivity",
                        "[READER] 表格查看器经文卡片加载失败 link=$link: $throwable"
                    )
                }
            }
        }
    }
}
