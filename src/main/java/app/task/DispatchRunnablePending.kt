package app.task

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.workers.ConstraintTrackingWorker
import org.greenrobot.eventbus.EventBus
import app.callbacks3.CallbackAdapter
import app.callbacks.ScheduledTask
import app.state.CommonUtils
import app.compat.FrameMetricsListener
import app.compat.RecreateCallbacks
import app.compat.RecreateHelper
import app.core3.AppComponent
import app.constraints.ConstraintTags
import app.dispatch.SentryCallback
import app.dispatch.TaskDispatcher
import app.entity.BookCatalogEntity
import app.event.AccountFileKey
import app.future.FutureCancellation
import app.holder.AppStateHolder
import app.images.ImageRequestHolder
import app.intents.MainActivityIntents
import app.pending.PendingActionExecutor
import app.util9.HttpProbeCallback
import app.queue.TaskQueue
import app.util7.ResourceIdUtils
import app.results.ResultDispatch
import app.runners.TaskRunnerHolder
import app.select.SelectTextGetter
import app.analytics.SessionAuthHost
import app.shelf.HomeBookShelfFragment
import app.signin.SignInRequest
import app.text.StringMatcher
import app.text2.TextUtils2
import app.ui.lifecycle.ActionHolder
import app.ui.lifecycle.PendingUiAction
import app.ui.sheet.SheetController
import app.compat.AndroidUtils
import app.work.AuthErrorCode
import app.worker.FailureResult
import app.worker.RetryResult
import app.worker.WorkLogger
import app.worker.WorkerProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.m
import com.microsoft.clarity.i.M
import com.microsoft.clarity.i.r
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.tools.download.DownloadTaskInfo
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.ui.read.BookCatalogFragment
import com.pelnetec.talnenia.ui.read.ImageFullSizeActivity
import com.pelnetec.talnenia.ui.reader.readium.PageChangeTracker
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import io.sentry.android.core.h_2
import io.sentry.u3_2
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Members of DispatchRunnable that nothing in the app calls (no constructor call with these taskIds, no caller of the watchdog constructor; ids 4, 13 and 16 are built only by SheetController's SideSheetBehavior constructor, ScopedCloseable and DispatcherFactory, which nothing builds; ImageFullSizeActivity has no source and nothing starts it); moved out unchanged: they need library internals (Clarity, Material, AndroidX lifecycle/activity/work, Sentry) or classes that exist nowhere. */
private class DispatchRunnablePending(val taskId: Int, val target: Any) {

    /**
     * Binds the watchdog to branch 27; the callback argument is not stored.
     */
    constructor(watchdog: io.sentry.android.core.a_2, callback: SentryCallback) : this(27, watchdog)

    fun run() {
        when (this.taskId) {
            0 -> M.a(this.target as M)
            1 -> r.b(this.target as r)
            2 -> {
                val owner = this.target as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE goes out only when no activity is resumed, and pauseSent is set first
                // so the stop check below can see it.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs both zero started activities and a pause already sent, so it never
                // goes out before ON_PAUSE.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            3 -> {
                val holder = this.target as AppStateHolder
                val queue = holder.dispatcher as TaskQueue
                (queue as TaskDispatcher).dispatch(CallbackAdapter(3, holder))
            }
            4 -> {
                val controller = this.target as SheetController
                // The posted flag is cleared first so that settleTo can post this runnable again
                // while the drag helper keeps settling.
                controller.isPosted = false
                val behavior = controller.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.continueSettling()) {
                    controller.settleTo(controller.targetState)
                } else if (behavior.h_3 == 2) {
                    behavior.s(controller.targetState)
                }
            }
            5 -> MaterialButton.a(this.target as MaterialButton)
            6 -> (this.target as com.google.android.material.textfield.d_2).s(true)
            7 -> {
                val delegate = this.target as m
                val popupShowing = delegate.h.isPopupShowing
                delegate.s(popupShowing)
                delegate.m = popupShowing
            }
            8 -> TextInputLayout.a(this.target as TextInputLayout)
            9 -> (this.target as DownloadService).checkPendingTasks()
            10 -> {
                val taskInfo = this.target as DownloadTaskInfo
                val eventBus = EventBus.getDefault()
                val accountId = taskInfo.accountId
                val fileId = taskInfo.fileId
                eventBus.post(AccountFileKey(accountId, fileId))
            }
            11 -> {
                val service = this.target as TtsMediaService
                if (service.player != null) {
                    service.updatePlaybackState()
                    service.updateNotification()
                }
            }
            13 -> {
                val activity = this.target as ImageFullSizeActivity
                // Skips finish() when the activity is already finishing.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            14 -> (this.target as PageChangeTracker).notifyPageChanged()
            15 -> {
                val holder = this.target as ActionHolder
                // The action is cleared only after it returns, so it runs once; if run() throws,
                // it stays pending.
                val action = holder.pendingAction
                if (action != null) {
                    action.run()
                    holder.pendingAction = null
                }
            }
            16 -> PendingUiAction.execute(this.target as PendingUiAction)
            17 -> PendingActionExecutor.execute(this.target as PendingActionExecutor)
            18 -> {
                val activity = this.target as FolderBookListActivity
                val width = activity.dataRecyclerView.width
                val paddingLeft = activity.dataRecyclerView.paddingLeft
                val spacing = AndroidUtils.dpToPx(16)
                var itemWidth = 0
                if (width > 0) {
                    // Padding on both sides plus two gaps are taken out and the rest split into
                    // three columns; width 1080 px, paddingLeft 24, spacing 48 gives (1080 - 48 -
                    // 96) / 3 = 312.
                    val available = width - paddingLeft * 2 - 2 * spacing
                    if (available > 0) {
                        itemWidth = available / 3
                    }
                }
                if (itemWidth > 0) {
                    val adapter = activity.bookAdapter
                    // The adapter is rebound only when the column width changes.
                    if (adapter.itemWidth != itemWidth) {
                        adapter.itemWidth = itemWidth
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            19 -> {
                val fragment = this.target as HomeBookShelfFragment
                if (fragment.isAdded && fragment.needsRefresh.value) {
                    fragment.shelfAdapter.refreshItems()
                }
            }
            20 -> {
                val worker = this.target as ConstraintTrackingWorker
                // A future that was already cancelled gets no delegate and no result.
                if (worker.future.value !is FutureCancellation) {
                    val className = worker.b.b.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val logger = WorkLogger.get()
                    // A missing or empty class name sets a failure result straight away.
                    if (className != null && className.length != 0) {
                        val context = worker.a
                        val parameters = worker.e
                        worker.delegate = WorkerProvider.createWorker(context, className, parameters)
                        if (worker.delegate == null) {
                            logger.debug(ConstraintTags.TAG, "No worker to delegate to.")
                            worker.future.set(FailureResult())
                        } else {
                            val workManager = AuthErrorCode.getInstance(worker.a)
                            val queryDriver = workManager.database.queryDriver()
                            val workRecord = queryDriver.getWorkRecord(worker.b.a.toString())
                            // Without a stored work record the constraints cannot be checked, so
                            // the result is failure.
                            if (workRecord == null) {
                                worker.future.set(FailureResult())
                            } else {
                                val trackers = workManager.trackers
                                val constraintsTracker = io.sentry.android.sqlite.SdkRepository(trackers, worker)
                                constraintsTracker.I(CommonUtils.wrapInList(workRecord))
                                if (constraintsTracker.m(worker.b.a.toString())) {
                                    logger.debug(ConstraintTags.TAG, "Constraints met for delegate " + className)
                                    try {
                                        val innerFuture = worker.delegate!!.startWork()
                                        // The delegate's result reaches the outer future through
                                        // DispatchPairRunnable id 22, run on the worker.b.c
                                        // executor.
                                        innerFuture.addListener(DispatchPairRunnable(22, worker, innerFuture), worker.b.c)
                                    } catch (e: Throwable) {
                                        val tag = ConstraintTags.TAG
                                        val message = TextUtils2.concat("Delegated worker ", className, " threw exception in startWork.")
                                        // 3 is Log.DEBUG, so the stack trace is logged only at
                                        // debug level or lower.
                                        if (logger.loggingLevel <= 3) {
                                            Log.d(tag, message, e)
                                        }
                                        // The flag is read under worker.f, so the choice between
                                        // retry and failure sees one consistent value.
                                        synchronized(worker.f) {
                                            if (worker.g) {
                                                logger.debug(tag, "Constraints were unmet, Retrying.")
                                                worker.future.set(RetryResult())
                                            } else {
                                                worker.future.set(FailureResult())
                                            }
                                        }
                                    }
                                } else {
                                    logger.debug(ConstraintTags.TAG, "Constraints not met for delegate " + className + ". Requesting retry.")
                                    worker.future.set(RetryResult())
                                }
                            }
                        }
                    } else {
                        logger.error(ConstraintTags.TAG, "No worker to delegate to.")
                        worker.future.set(FailureResult())
                    }
                }
            }
            21 -> {
                val activity = this.target as ShelfSearchActivity
                val keywords = activity.intent.getStringExtra("Keywords")
                // A non-empty keyword fills the box, puts the caret at its end and runs the
                // search; otherwise the box only takes focus.
                if (keywords != null && keywords.length != 0) {
                    activity.searchEditText().setText(keywords)
                    activity.searchEditText().setSelection(keywords.length)
                    activity.search(null)
                } else {
                    activity.searchEditText().requestFocus()
                }
            }
            22 -> {
                val dispatch: ResultDispatch = (this.target as ImageRequestHolder).callback()
                val error = SelectTextGetter("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2)
                (dispatch as HttpProbeCallback).onError(error)
            }
            23 -> {
                val activity = this.target as Activity
                if (!activity.isFinishing) {
                    val mainHandler = RecreateHelper.mainHandler
                    val relaunchMethod = RecreateHelper.relaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    // API 28 and later always use the plain recreate().
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // On API 26/27 the activity thread relaunches the activity; any failure falls back to recreate()
                        if ((sdkInt != 26 && sdkInt != 27 || relaunchMethod != null) &&
                            (RecreateHelper.stopActivityMethod != null || RecreateHelper.legacyStopActivityMethod != null)
                        ) {
                            try {
                                // Token and thread are read by reflection; if either is null,
                                // control falls through to the plain recreate() below.
                                val token = RecreateHelper.tokenField.get(activity)
                                val activityThread = if (token != null) RecreateHelper.threadField.get(activity) else null
                                if (token != null && activityThread != null) {
                                    val application = activity.application
                                    val callbacks = RecreateCallbacks(activity)
                                    // The callbacks are registered before the relaunch so they see
                                    // the activity's lifecycle events during it.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    mainHandler.post(TaskRunnerHolder(4, callbacks, token))
                                    try {
                                        if (sdkInt == 26 || sdkInt == 27) {
                                            relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        // Removal is posted in finally, so the callbacks are
                                        // unregistered on the main thread even when the relaunch
                                        // throws.
                                        mainHandler.post(TaskRunnerHolder(5, application, callbacks))
                                    }
                                    // Returning here keeps the fallback recreate() from running a
                                    // second time.
                                    return
                                }
                            } catch (ignored: Throwable) {
                                // Handled by the plain recreate below
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            24 -> {
                val dispatch: ResultDispatch = (this.target as SignInRequest).callback()
                val error = SelectTextGetter("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2)
                (dispatch as HttpProbeCallback).onError(error)
            }
            25 -> {
                val listFiles = (this.target as File).listFiles()
                if (listFiles != null) {
                    for (file in listFiles) {
                        // Entries last modified more than 5 minutes before u3_2.f are deleted; a
                        // null from listFiles() (not a directory, or an I/O error) deletes
                        // nothing.
                        if (file.lastModified() < u3_2.f - TimeUnit.MINUTES.toMillis(5L)) {
                            MainActivityIntents.deleteRecursively(file)
                        }
                    }
                }
            }
            26 -> {
                val component = this.target as AppComponent
                try {
                    val scheduledThreadPoolExecutor = component.executor as ScheduledThreadPoolExecutor
                    // Schedule and cancel placeholder tasks, then purge the cancelled ones from the queue
                    for (attempt in 0 until 40) {
                        scheduledThreadPoolExecutor.schedule(component.task as ScheduledTask, 365L, TimeUnit.DAYS).cancel(true)
                    }
                    // Cancelled tasks stay queued until their delay expires unless removeOnCancel
                    // is set, so purge() is what actually takes the 40 cancelled entries out.
                    scheduledThreadPoolExecutor.purge()
                } catch (ignored: RejectedExecutionException) {
                    // The executor no longer accepts tasks
                }
            }
            27 -> {
                val watchdog = this.target as io.sentry.android.core.a_2
                // The timestamp is written before the flag is cleared, so a reader that sees false
                // also sees the new time.
                watchdog.h = SystemClock.uptimeMillis()
                watchdog.i.set(false)
            }
            28 -> {
                val metricsImpl = ((this.target as SessionAuthHost).aggregator as FrameMetricsAggregator).a
                val activities = metricsImpl.activities as ArrayList<*>
                // The list is walked from the end so that removeAt does not shift entries not yet
                // visited.
                for (index in activities.size - 1 downTo 0) {
                    val reference: Reference<*> = activities[index] as WeakReference<*>
                    val activity = reference.get() as Activity?
                    if (reference.get() != null) {
                        activity!!.window.removeOnFrameMetricsAvailableListener(metricsImpl.listener as FrameMetricsListener)
                        activities.removeAt(index)
                    }
                }
            }
            else -> (this.target as h_2).d(true)
        }
    }
}
