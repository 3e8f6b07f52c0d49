/*
 * Packs several unrelated roles into one class: the int kind chosen at construction decides what
 * primary and secondary hold and which methods may be called. The kind-only constructor builds the
 * state for a fixed set of kinds, while the other constructors store values passed in by the
 * caller. For kind 6, a suspend block runs under a mutex only when an atomic generation counter
 * still equals the caller's value. For kind 7, view events from the folder dialog move the
 * activity's books to a picked or newly created folder, then dismiss the dialog and show a toast.
 * As a Compose Saver, save and restore call function values held in primary and secondary.
 */
package app.speech

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import app.image.SdkConfig as h_2
import app.holder.DispatchHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import kotlinx.coroutines.sync.Mutex
import android.view.View
import app.compat.AndroidUtils
import app.dialog.BookGroupDialog
import app.sync3.ShelfRepository as v3_2
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import core.AppComponents
import shelfmove.MoveDecision as FolderDialogReason
import shelfmove.MoveToast as FolderToast
import shelfmove.SelectionAction as SelectionOutcome
import shelfstore.CreateFolderCall as g3_2
import ui.base.ViewEventListener
import ui.toast.ToastUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Holder shared by several small callbacks and helpers. [kind] selects the role an
 * instance plays; [primary] and [secondary] hold the values that role works on.
 */
class SpeechServiceHub : Saver<Any?, Any>, ViewEventListener {
    /**
     * Fixed once built; every cast of primary or secondary below assumes the kind that matches it.
     */
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    /**
     * Stores both values unchecked, so it is the only way to build kind 7 or a Saver, whose casts
     * need the right types here.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Any kind outside the listed set throws IllegalArgumentException, so new SpeechServiceHub(7)
     * fails; SpeechServiceHub(6) starts with counter 0 and an unlocked mutex.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                this.primary = AtomicLong()
                this.secondary = Mutex()
            }
            15 -> {
                this.primary = ArrayList<Any>(0)
                this.secondary = ArrayList<Any>(0)
            }
            22 -> {
                this.primary = Any()
                this.secondary = LinkedHashMap<Any, Any>()
            }
            27 -> {
                this.primary = ConcurrentHashMap<Any, Any>()
                this.secondary = AtomicInteger(0)
            }
            // Kind 29 leaves both fields null.
            29 -> { }
            else -> throw IllegalArgumentException("SpeechServiceHub kind $kind")
        }
    }

    /**
     * Keeps the repository and session; the third argument is not stored.
     */
    constructor(repository: h_2, session: android.support.v4.media.session.r, unused: DispatchHolder) {
        this.kind = 16
        this.primary = repository
        this.secondary = session
    }

    // ---- kind 6 : generation-guarded dispatch ----

    suspend fun runIfLatest(generation: Long, receiver: suspend () -> Any?): Boolean {
        // The lock makes the generation check and the receiver one step, so the counter cannot
        // change between them; a receiver calling back into this hub would wait forever on the
        // non-reentrant Mutex.
        val mutex = secondary as Mutex
        mutex.lock()
        try {
            // With the counter at 3, generation 3 runs the receiver and returns true, while
            // generation 2 returns false and skips it.
            if ((primary as AtomicLong).get() != generation) return false
            receiver()
            return true
        } finally {
            // Unlocks even when the receiver throws; that exception still reaches the caller.
            mutex.unlock()
        }
    }

    // ---- kind 7 : the folder screen's move-to-folder picker (primary the FolderBookListActivity, secondary its BookGroupDialog) ----

    override fun onViewEvent(v: View, str: String, o2: Any?) {
        var created: ShelfArchiveItemEntity? = null
        var folderId: String? = null
        val reason: FolderDialogReason
        val folderName: String
        // Any other event string returns without doing anything.
        when (str) {
            "CANCEL" -> {
                reason = FolderDialogReason.CANCELED
                folderName = ""
            }
            "SELECT_FOLDER" -> {
                val item = o2 as ShelfArchiveItemEntity
                // The argument is read as an archive item for both its name and its id.
                folderId = item.clientArchiveId
                folderName = item.archiveName
                reason = FolderDialogReason.CONFIRMED_MOVE
            }
            "CREATE_FOLDER" -> {
                val sdk = AppComponents.shelfHolder()
                folderName = o2 as String
                try {
                    val repository = sdk.value as v3_2
                    // The folder is created inside a repository transaction; a throw is reported
                    // and leaves created null.
                    created = repository.runInTransaction(g3_2(repository, folderName), true) as ShelfArchiveItemEntity?
                } catch (e: Throwable) {
                    ErrorReporter2.reportError(e)
                }
                // The dialog stays open when creation fails, so the user can try again.
                if (created == null) {
                    ToastUtils.show(R.string.shelf_group_create_failed)
                    return
                }
                folderId = created.clientArchiveId
                reason = FolderDialogReason.CONFIRMED_MOVE
            }
            else -> return
        }
        // CANCEL maps to KEEP_SELECTION, which skips the whole block below.
        val outcome = when (reason) {
            FolderDialogReason.CONFIRMED_MOVE,
            FolderDialogReason.CONFIRMED_REMOVE_FROM_CURRENT -> SelectionOutcome.EXIT_EDIT_MODE
            FolderDialogReason.CANCELED -> SelectionOutcome.KEEP_SELECTION
        }
        // Moving needs an id; for a new folder it comes from the created entity.
        if (outcome != SelectionOutcome.KEEP_SELECTION && folderId != null) {
            val activity = primary as FolderBookListActivity
            activity.removeBooks(folderId)
            (secondary as BookGroupDialog).dismiss()
            // The toast depends on the event string: a new folder gets the created message, and a
            // picked folder gets the moved message with its name.
            val toast = if (str == "CREATE_FOLDER") {
                FolderToast.SHOW_CREATED
            } else if (str == "SELECT_FOLDER") {
                FolderToast.SHOW_MOVED
            } else {
                FolderToast.NONE
            }
            when (toast) {
                FolderToast.SHOW_CREATED -> ToastUtils.show(R.string.shelf_group_created)
                FolderToast.SHOW_MOVED -> ToastUtils.show(
                    String.format(AndroidUtils.getString(R.string.params_has_move_folder), folderName),
                )
                FolderToast.NONE -> { }
            }
        }
    }

    override fun restore(value: Any): Any? {
        // Restore needs secondary to be a one-argument function.
        return (secondary as (Any?) -> Any?).invoke(value)
    }

    override fun SaverScope.save(value: Any?): Any? {
        // Save needs primary to be a function that takes the scope as its first argument.
        return (primary as (SaverScope, Any?) -> Any?).invoke(this, value)
    }

    /**
     * Plain fields shared by every instance, with no locking here.
     */
    companion object {
        @JvmField
        var sharedInstance: SpeechServiceHub? = null

        @JvmField
        var lastReportResult: DataReportResult? = null
    }
}
