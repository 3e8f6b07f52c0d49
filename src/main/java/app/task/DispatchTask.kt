package app.task

import android.app.Activity
import android.app.job.JobParameters
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.HorizontalScrollView
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.lifecycle.k_2
import androidx.lifecycle.w_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import auth.CredentialResultHandler
import app.store.BookDetailBinder2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.microsoft.clarity.i.r
import com.microsoft.clarity.k.L
import com.microsoft.clarity.k.n_2
import com.stripe.android.ui.core.elements.q_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.tts.service.TtsPlaybackListener
import com.pelnetec.talnenia.ui.read.VerseDialog
import com.pelnetec.talnenia.ui.reader.readium.BitmapCacheEntry
import com.pelnetec.talnenia.ui.reader.readium.PageNumbers
import com.pelnetec.talnenia.ui.reader.readium.ReadiumPageView
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.TableViewerActivity
import com.pelnetec.talnenia.ui.reader.readium.WebViewSnapshotController
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import component.QueueRecordFactory
import component.RecordFactoryC
import credentials.CredentialCallback
import credentials.CredentialError
import delivery.SendContext
import delivery.TransportHub
import direction.PageLocation
import app.dispatch2.CompletionSource
import download.DownloadListener
import download.SelectTextGetter
import futures.CancelledMarker
import futures.SettableResult
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import v9.Logger2
import textselect.TextSelectMenu
import app.reader.option.ReaderToolbarLayout
import app.reader5.FixedPageIdentity
import app.player.PlayerState
import priority.SendPriority
import reports.ReportSendQueue
import requests.CredentialRequestController
import response.CredentialResponse
import result.RetryResult
import select.RecordFactoryG
import select.Timestamp2
import work.ForegroundRunnable

/** 按 [kind] 分派执行的 Runnable。 */
class DispatchTask(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    Runnable {

    /**
     * Always builds kind 10. The service argument is not kept; kind 10 reads the playback state
     * from TtsMediaService when it runs.
     */
    constructor(listener: TtsPlaybackListener, state: PlayerState, service: TtsMediaService) :
        this(10, listener, state)

    /**
     * Each kind expects fixed types for first and second, and a mismatch throws
     * ClassCastException. Any kind above 28, or a negative one, takes the else branch, so it must
     * carry a NewBookListActivity and a Ref.IntRef.
     */
    override fun run() {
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
            9 -> (first as RecordFactoryG).deliver(second as Timestamp2, Unit)
            10 -> (first as TtsPlaybackListener).notifyState(second as PlayerState, TtsMediaService.getPlaybackState())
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
            14 -> {
                val activity = first as ReadiumReaderActivity
                val toolbar = second as ReaderToolbarLayout
                // 6 = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                if (!activity.isFinishing && !activity.isDestroyed
                    && (activity.getWindow().getDecorView().getSystemUiVisibility() and 6) != 6
                ) {
                    toolbar.updateSystemBars(activity, false)
                }
            }
            15 -> {
                val activity = first as ReadiumReaderActivity
                val pageLocator = second as PageLocation
                val scopeConfirm = activity.scopeConfirmLayout
                if (scopeConfirm != null) {
                    val currentHref = pageLocator.href.toString()
                    val hrefIndex = activity.currentHrefIndex()

                    // 查询当前章节索引
                    val chapterIdx = if (hrefIndex != null) {
                        hrefIndex.indexOf(currentHref)
                    } else {
                        -1
                    }

                    // 仅在目标章节内计算绝对页码
                    val absoluteNum = if (chapterIdx >= 0 && currentHref == activity.targetChapterHref) {
                        // An index past the end of the start-page table counts as start page 0.
                        val chapterStartPage = (activity.pageTable.chapterStartPages as IntArray).getOrNull(chapterIdx) ?: 0
                        PageNumbers.absolutePageNumber(
                            chapterIdx,
                            PageNumbers.pageOffset(activity.targetChapterStartPage, chapterStartPage, activity.targetChapterPageCount),
                            activity.pageTable
                        )
                    } else {
                        0
                    }

                    // Order: a positive absolute page, then the locator position, then an empty
                    // string. With an empty string the title still shows, just without a number.
                    val pageNumValue = when {
                        absoluteNum > 0 -> absoluteNum.toString()
                        pageLocator.locations.position != null -> pageLocator.locations.position.toString()
                        else -> ""
                    }

                    scopeConfirm.setBackTitle(String.format(activity.getString(R.string.back_to_page), pageNumValue))
                    scopeConfirm.setVisibility(android.view.View.VISIBLE)
                }
            }
            16 -> {
                val refreshHeader = first as View
                val activity = second as ReadiumReaderActivity

                // 1. 隐藏头部
                refreshHeader.visibility = View.GONE

                // 2. 重置文字为默认值
                val tvPull = activity.pullHintText
                tvPull?.setText(R.string.pull_down_add_bookmark)

                // 3. 重置箭头方向
                val ivArrow = activity.pullArrow
                ivArrow?.rotation = 0f

                // 4. 重置状态标志
                activity.isPullTriggered = false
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
            28 -> {
                val view = first as View
                val scrollView = second as HorizontalScrollView
                // True while content remains to scroll toward the right.
                val visible = scrollView.canScrollHorizontally(1)
                view.visibility = BookDetailBinder2.visibilityOf(visible)
            }
            else -> {
                val activity = first as NewBookListActivity
                val scrollToPosition = second as Ref.IntRef
                // The IntRef is read at run time, so a change made before this runs takes effect.
                activity.getCategoryRecyclerView().scrollToPosition(scrollToPosition.element)
            }
        }
    }
}
