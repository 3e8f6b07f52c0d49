/*
 * Packs three unrelated suspend bodies into one function object. Each secondary constructor fills
 * only its own group of lateinit fields and fixes kind at 0, 1 or 2, and invoke picks the body
 * that reads just that group. Kind 0 repeats a drag gesture loop in the pointer scope and reports
 * cancellation to the drag node. Kind 1 shows a loading dialog, loads data for the page, then
 * opens the result, shows a prompt or routes the error. Kind 2 builds a session-start event from
 * installation ids and subscriber collection states and logs it. Reading another kind's fields
 * would throw, because they stay uninitialized.
 */
package app.scroll

import android.app.Dialog
import android.util.Log
import appcore.CoreApp
import collectors.SubscriberEntry
import com.bumptech.glide.e_2
import com.stripe.android.paymentsheet.ui.k0_2
import com.pelnetec.talnenia.R
import download.DownloadActions
import download.DownloadPresenter
import gestures.GestureLoops
import gesturestate.PointerState
import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import lambdas.RetryAction
import loader.LoadBlock
import loadstate.LoadState
import model.LoadResult
import page.HostPage
import pointer.PointerScope
import report.ErrorReporter
import sessions.CollectionState
import sessions.CollectionStatus
import sessions.EventType
import sessions.InstallationIds
import sessions.SessionData
import sessions.SessionEvent
import sessions.SessionEventFactory
import sessions.SessionInfo
import sessions.SessionPublisher
import settings.SessionSettings
import status.StatusCallback
import status.StatusView
import store.ErrorLog
import subscribers.SubscriberName
import subscribers.SubscriberRegistry
import ui.toast.ToastUtils as Toasts

/**
 * Three coroutine bodies sharing one class; [kind] selects which one runs.
 */
class FlingSequence private constructor(
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Used only when kind is 0 and set only by the first secondary constructor.
     */
    private lateinit var dragNode: DragNode
    private lateinit var pointerScope: PointerScope
    private lateinit var tracker: DragTracker
    private lateinit var pointerState: PointerState
    private lateinit var primaryHandler: DragHandler
    private lateinit var secondaryHandler: DragHandler
    private lateinit var uiCallback: k0_2

    /**
     * Used only when kind is 1. statusView is nullable, so the status update below is skipped
     * through ?. when it is absent.
     */
    private lateinit var presenter: DownloadPresenter
    private lateinit var page: HostPage
    private var statusView: StatusView? = null
    /**
     * Held as a Ref so that code given the same ref sees the current list and can replace it. This
     * body reads element only after the load has finished.
     */
    private lateinit var selection: Ref.ObjectRef<ArrayList<Any?>>
    private lateinit var primaryList: List<Any?>
    private lateinit var secondaryList: List<Any?>
    private lateinit var checkedItems: ArrayList<Any?>
    private lateinit var pendingItems: ArrayList<Any?>

    /**
     * Used only when kind is 2.
     */
    private lateinit var publisher: SessionPublisher
    private lateinit var sessionDetails: SessionInfo

    constructor(
        dragNode: DragNode,
        pointerScope: PointerScope,
        tracker: DragTracker,
        pointerState: PointerState,
        primaryHandler: DragHandler,
        secondaryHandler: DragHandler,
        uiCallback: k0_2,
    ) : this(0) {
        this.dragNode = dragNode
        this.pointerScope = pointerScope
        this.tracker = tracker
        this.pointerState = pointerState
        this.primaryHandler = primaryHandler
        this.secondaryHandler = secondaryHandler
        this.uiCallback = uiCallback
    }

    constructor(
        presenter: DownloadPresenter,
        page: HostPage,
        statusView: StatusView?,
        selection: Ref.ObjectRef<ArrayList<Any?>>,
        primaryList: List<Any?>,
        secondaryList: List<Any?>,
        checkedItems: ArrayList<Any?>,
        pendingItems: ArrayList<Any?>,
    ) : this(1) {
        this.presenter = presenter
        this.page = page
        this.statusView = statusView
        this.selection = selection
        this.primaryList = primaryList
        this.secondaryList = secondaryList
        this.checkedItems = checkedItems
        this.pendingItems = pendingItems
    }

    constructor(
        publisher: SessionPublisher,
        sessionDetails: SessionInfo,
    ) : this(2) {
        this.publisher = publisher
        this.sessionDetails = sessionDetails
    }

    /**
     * Every constructor sets kind to 0, 1 or 2, so the else branch handles kind 2.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                try {
                    val minDistance = DragThresholds.minDistance
                    GestureLoops.repeatGesture(
                        pointerScope,
                        DragGestureBlock(secondaryHandler, tracker, uiCallback, primaryHandler, pointerState, null),
                    )
                } catch (e: CancellationException) {
                    // Tells the drag node that the gesture was cancelled, but only if it has an
                    // event channel. The result of offer is ignored.
                    dragNode.eventChannel?.offer(DragCancelled)
                    // Cancellation is swallowed while the enclosing scope is still active, so only
                    // the gesture ends. It is rethrown once the scope itself is inactive, so
                    // coroutine cancellation still propagates.
                    if (!scope.isActive) {
                        throw e
                    }
                }
            }
            1 -> {
                // The dialog is taken before the try so that finally can dismiss it on every exit,
                // including the early returns and the rethrown cancellation.
                val dialog: Dialog = presenter.loadingDialog
                try {
                    dialog.show()
                    // The result is cast to a nullable LoadResult, and a null result is handled
                    // below as an empty load.
                    val data = e_2.k0(page, LoadBlock(selection, primaryList, secondaryList, null, 9)) as LoadResult?
                    if (!page.isPageActive()) {
                        // The page may have become inactive while the load was suspended. In that
                        // case nothing is shown, and finally still dismisses the dialog.
                        return
                    }
                    // A non-null result shows SUCCESS and a null result shows EMPTY.
                    statusView?.showStatus(
                        if (data != null) LoadState.SUCCESS else LoadState.EMPTY,
                        onAction = RetryAction(11),
                    )
                    if (data != null) {
                        // Passes whether checkedItems has items, along with a callback tied to the
                        // loaded data and the selection.
                        DownloadActions.open(
                            presenter.store,
                            data,
                            page.identifier,
                            selection.element,
                            DownloadActions.hasItems(checkedItems),
                            StatusCallback(presenter, data, selection, page, 26),
                        )
                    } else {
                        // A null result opens nothing and only shows the data exception prompt.
                        Toasts.show(R.string.data_exception_prompt)
                    }
                } catch (e: CancellationException) {
                    // Cancellation is caught before the general Exception handler, so it is
                    // rethrown and never reported as a load error.
                    throw e
                } catch (e: Exception) {
                    // An error that arrives after the page is inactive is dropped without any
                    // reporting.
                    if (!page.isPageActive()) {
                        return
                    }
                    // The error is reported against the status view, then handed to the presenter
                    // with a callback built from checkedItems and pendingItems, and finally
                    // recorded in the error log.
                    ErrorReporter.report(statusView, e)
                    presenter.handleError(
                        e,
                        selection.element,
                        null,
                        page,
                        StatusCallback(presenter, checkedItems, pendingItems, page, 27),
                    )
                    ErrorLog.record(e)
                } finally {
                    // Runs on success, on error, on early return and on cancellation.
                    dialog.dismiss()
                }
            }
            else -> {
                // When the publisher says not to log, the body returns before installation ids are
                // fetched or any event is built.
                if (!SessionPublisher.shouldLog(publisher)) {
                    return
                }
                val installationIds = InstallationIds.fetch(publisher.installations)
                val app: CoreApp = publisher.app
                val settings: SessionSettings = publisher.settings
                val subscribers: Map<SubscriberName, SubscriberEntry> = SubscriberRegistry.registeredSubscribers()
                val installationId = installationIds.installationId
                val authToken = installationIds.authToken
                val eventType = EventType.SESSION_START
                // Each subscriber gets one of three states. A missing registry entry gives
                // SDK_NOT_INSTALLED; otherwise the subscriber's own flag chooses ENABLED or
                // DISABLED.
                val performance = subscribers[SubscriberName.PERFORMANCE]
                val performanceState = if (performance == null) {
                    CollectionState.COLLECTION_SDK_NOT_INSTALLED
                } else if (performance.subscriber.isCollectionEnabled()) {
                    CollectionState.COLLECTION_ENABLED
                } else {
                    CollectionState.COLLECTION_DISABLED
                }
                val crashlytics = subscribers[SubscriberName.CRASHLYTICS]
                val crashlyticsState = if (crashlytics == null) {
                    CollectionState.COLLECTION_SDK_NOT_INSTALLED
                } else if (crashlytics.subscriber.isCollectionEnabled()) {
                    CollectionState.COLLECTION_ENABLED
                } else {
                    CollectionState.COLLECTION_DISABLED
                }
                // Combines both collection states with the sampling rate taken from the session
                // settings.
                val collectionStatus = CollectionStatus(performanceState, crashlyticsState, settings.samplingRate())
                // The session fields come from sessionDetails and the ids come from the
                // installation lookup above.
                val sessionData = SessionData(
                    sessionDetails.id,
                    sessionDetails.firstId,
                    sessionDetails.index,
                    sessionDetails.startTime,
                    collectionStatus,
                    installationId,
                    authToken,
                )
                val event = SessionEvent(eventType, sessionData, SessionEventFactory.appDetails(app))
                // Only a RuntimeException from the event logger is caught and logged as an error.
                // Any other throwable propagates out of invoke.
                try {
                    publisher.eventLogger.log(event)
                    Log.d("FirebaseSessions", "Successfully logged Session Start event.")
                } catch (e: RuntimeException) {
                    SentryLogcatAdapter.c(
                        "FirebaseSessions",
                        "Error logging Session Start event to DataTransport: ",
                        e,
                    )
                }
            }
        }
    }
}
