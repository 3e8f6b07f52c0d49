package app.core3

import app.drm.migration.DrmV1MigrationBook as Book
import app.drm.migration.MigrationResult as ActionKind
import app.functions.SuspendAction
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

/**
 * Members of BookStoreHelper that nothing in the app builds (kind 6, Stripe's payment form; kind 8,
 * a settings state holder; kind 12's download-queue checks, whose slots no constructor call fills:
 * the one kind-12 construction, in DownloadTask, stores download callbacks instead); moved out
 * unchanged: they need Stripe's internals and classes that exist nowhere (DownloadState,
 * DownloadRegistry.queue, BookPredicate, SettingsDerivation ...).
 * Callers that name the kind-12 members: app/drm/migration/MigrateTask.kt and SwitchFunction0 kind 7
 * (built only by MigrateTask).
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
