package app.core3

import app.drm.migration.DrmV1MigrationBook as Book
import app.drm.migration.MigrationResult as ActionKind
import android.support.v4.media.session.r
import app.entity.ProductItem
import app.entity.ProductListResult
import app.functions.SuspendAction
import app.image.SdkConfig as StoreEnvironment
import app.logging.AppLogger
import app.remote.ProductErrorHandler
import app.requests.ApiRequests
import app.io.copy.BookPredicate
import app.io.copy.DownloadState
import app.payment.PaymentFormState
import app.prefs.Settings
import app.settingsui.SettingsDerivation
import app.settingsui.SettingsListener
import app.state.StateFactory
import app.web.SettingsCallback
import com.pelnetec.talnenia.tools.download.DownloadRegistry
import drm.EpochBlockingRunner as AccessGate
import app.scheduler.DefaultEventScheduler
import app.scheduler.ScheduleRunnable
import app.transport.EncodedData
import app.transport.SendContext
import app.transport.TransportCore
import app.transportapi.PayloadEncoding
import app.transportapi.PayloadTransformer
import app.transportapi.ScheduleCallback
import app.transportapi.TransportEvent

/**
 * Members of BookStoreHelper that nothing in the app builds (nor, but for kind 12, calls); moved
 * out unchanged:
 * - kind 6 (Stripe's payment form): needs Stripe's internals;
 * - kind 8 (a settings state holder): SettingsListener, Settings, StateFactory, SettingsDerivation
 *   and SettingsCallback exist nowhere;
 * - kind 15 (Google transport's event scheduling): its event builder com.bumptech.glide.l exists
 *   nowhere (app/holder2/DelegatingWrapper.logEvent calls a schedule member, which no class has, on
 *   a delegate cast to BookStoreHelper);
 * - kind 12's download-queue checks: no constructor call fills their slots (the one kind-12
 *   construction, in DownloadTask, stores download callbacks), and DownloadState,
 *   DownloadRegistry.queue and BookPredicate exist nowhere. They are named by
 *   app/drm/migration/MigrateTask.kt and by SwitchFunction0 kinds 6 and 7 (7 built only by
 *   MigrateTask, 6 by nothing);
 * - fetchPackageBooks (kind 13): no caller, and it needs io.sentry.config.ValueBase.x, which exists
 *   nowhere. Its request class app.calls.PackageBooksCall, used by it alone, is not written (a GET
 *   on apiHost + dataSource with params as query parameters, decoded by ProductErrorHandler).
 */
private class BookStoreHelperPending {
    var kind: Int = 0
    var tag: Any? = null
    var source: Any? = null
    var store: Any? = null
    var holder: Any? = null
    var extra: Any? = null

    constructor(
        source: PaymentFormState?,
        holder: SuspendAction?,
        tag: com.stripe.android.ui.core.elements.c_2?,
        extra: com.stripe.android.ui.core.elements.m?
    ) {
        this.kind = 6
        this.source = source
        this.holder = holder
        this.tag = tag
        this.extra = extra
    }

    constructor(listener: SettingsListener?, initialSettings: Settings) {
        this.kind = 8
        this.source = SettingsCallback(18, listener)
        this.holder = StateFactory.mutable(initialSettings)
        this.tag = StateFactory.derived(SettingsDerivation(this, 0))
        this.extra = StateFactory.derived(SettingsDerivation(this, 1))
        this.store = StateFactory.derived(SettingsDerivation(this, 2))
    }

    fun getCancelStatus(): ActionKind? {
        // Returns PREEMPTED while a preemption is in progress and null when a preemptible download
        // is running without one. Every other case yields CANCELLED.
        if (hasTrial() && (source as DownloadState).isRunning && (source as DownloadState).config.allowPreempt) {
            if (DownloadRegistry.queue.status.preempting.value as Boolean) {
                return ActionKind.PREEMPTED
            }
            return null
        }
        return ActionKind.CANCELLED
    }

    /**
     * A missing gate, or a check that returns null, counts as unavailable.
     */
    fun isBookAvailable(book: Book): Boolean {
        val gate = holder as AccessGate?
        if (gate != null) {
            return gate.awaitValue(BookPredicate(book, 1)) == true
        }
        return false
    }

    /**
     * True only when the download is not closed and the gate exists and is open.
     */
    fun hasTrial(): Boolean {
        if (!(source as DownloadState).isClosed) {
            val gate = holder as AccessGate?
            if (gate != null && gate.isReady()) {
                return true
            }
        }
        return false
    }
    constructor(
        transportContext: SendContext?,
        name: String?,
        encoding: PayloadEncoding?,
        transformer: PayloadTransformer?,
        runtime: TransportCore?
    ) {
        this.kind = 15
        this.source = transportContext
        this.tag = name
        this.holder = encoding
        this.extra = transformer
        this.store = runtime
    }

    fun enqueueTransform(event: TransportEvent, callback: ScheduleCallback) {
        val runtime = this.store as TransportCore
        val transportContext = this.source as SendContext
        val name = this.tag as String?
        val transformer = this.extra as PayloadTransformer? ?: throw NullPointerException("Null transformer")
        val encoding = this.holder as PayloadEncoding?
        val scheduler = runtime.scheduler
        val prioritized = transportContext.withPriority(event.priority)
        val builder = com.bumptech.glide.l(2)
        builder.g = HashMap<Any, Any>()
        builder.e = runtime.eventClock.time()
        builder.f = runtime.uptimeClock.time()
        builder.b = name
        // The payload is transformed on the calling thread. Only the finished event is handed to
        // the scheduler's executor.
        builder.d = EncodedData(encoding, transformer.apply(event.payload) as ByteArray)
        builder.c = null
        val internalEvent = builder.g()
        val defaultScheduler = scheduler as DefaultEventScheduler
        defaultScheduler.executor.execute(ScheduleRunnable(defaultScheduler, prioritized, callback, internalEvent, 0))
    }

    suspend fun fetchPackageBooks(dataSource: String, params: HashMap<*, *>?): ProductListResult {
        val environment = this.source as StoreEnvironment
        val api = this.tag as android.support.v4.media.session.r
        val apiEnvironment = api.b as StoreEnvironment
        val response = ApiRequests.execute(apiEnvironment, PackageBooksCall(null, api, dataSource, params, 16), ProductErrorHandler(apiEnvironment, null, 2))
        val result = response as ProductListResult?
        if (result != null) {
            val items = result.items
            if (items != null) {
                for (item in items) {
                    item.imageUrl = environment.resolveImageUrl(item.imageUrl)
                }
            }
            val allItems = result.items ?: emptyList()
            // Matching items of type 2 without a positive bookCount are only logged; the returned
            // list is not changed.
            if (io.sentry.config.ValueBase.x(dataSource)) {
                val missingCount = ArrayList<ProductItem>()
                for (item in allItems) {
                    if (item.type == 2 && item.bookCount <= 0) {
                        missingCount.add(item)
                    }
                }
                for (item in missingCount) {
                    AppLogger.warn("\u5957\u88c5\u4f18\u60e0\u5217\u8868\u5546\u54c1\u7f3a\u5c11 bookCount\uff0c\u7b2c\u4e8c\u884c\u56de\u9000\u663e\u793a\u4f5c\u8005\uff1aproductId="
                        + item.productId + " bookCount=" + item.bookCount, "PackageBookCountPolicy")
                }
            }
            return result
        }
        // A null response becomes an empty result in the environment's current language.
        val emptyResult = ProductListResult()
        emptyResult.language = environment.market.value
        emptyResult.items = ArrayList()
        return emptyResult
    }

    companion object {
        @JvmStatic
        fun hasDownloadTask(fileId: String): Boolean {
            val queue = DownloadRegistry.queue
            // Both sets are read under the queue lock so a task moving between them is not missed.
            // An empty union returns false.
            synchronized(queue.lock) {
                val set = queue.runningTasks + queue.waitingTasks
                if (set.isEmpty()) {
                    return false
                }
                for (task in set) {
                    if (task.fileId == fileId) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
