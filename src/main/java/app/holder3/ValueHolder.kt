/*
 * ValueHolder plays one of several roles chosen by kind, and each role gives its own types to
 * first and second. Kind 21 collects "name=value" parts through add and prints them in toString.
 * Kind 4 moves a protected book's files from a legacy directory into a scoped directory and
 * repoints its FileDownload row. Kind 6 resolves partial hrefs. The folder-picker listener expects
 * the shelf page in first and the dialog in second. Each method casts first or second to the type
 * its role needs, so calling it on an instance built for another role throws ClassCastException.
 */
package app.holder3

import ui.base.ViewEventListener as ViewActionListener
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.view.View
import calls.MoveBooksCall
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.ProtectedBookBackfillCandidateComparator as CandidateComparator
import com.pelnetec.talnenia.drm.DrmFileOpener as DrmFileMigrator
import com.pelnetec.talnenia.drm.VaultFileNames
import com.pelnetec.talnenia.drm.ProtectedBookBackfillCandidate as FileCandidate
import com.pelnetec.talnenia.drm.ProtectedDownloadRecord as FileMigrationRecord
import com.pelnetec.talnenia.drm.ProtectedBookMaterial as MigrationFile
import com.pelnetec.talnenia.drm.DrmStatus as MigrationStatus
import com.pelnetec.talnenia.drm.ProtectedBookAction as TransferMode
import core.AppComponents
import app.tts4.ErrorReporter2 as AppRuntime
import app.tts4.SdkInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.dialog.BookGroupDialog as FolderPickerDialog
import app.constants.DownloadState as SizeState
import java.io.File
import java.io.IOException
import app.scope.ScopeComposite as LegacyFiles
import app.shelf.HomeBookShelfFragment as ShelfPage
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity as ShelfEntryEntity
import shelfmove.MoveDecision
import shelfmove.MoveToast
import shelfmove.SelectionAction
import shelfstore.CreateFolderCall
import app.sync3.ShelfRepository as ShelfStore
import ui.toast.ToastUtils as ToastHelper

/**
 * Multi-purpose holder; [kind] selects which role an instance plays and
 * how [first] and [second] are interpreted.
 */
open class ValueHolder(
    @JvmField val kind: Int,
) : ViewActionListener {

    /**
     * Role payload: the part list for kind 21, the legacy file scope for kind 4, a HashSet of full
     * paths for kind 6, a Rect for kind 8, and the descriptor string for kind 25.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second payload: the described object for kind 21, the scoped root directory for kind 4, the
     * map of last segment to paths for kind 6, and the value set for kind 25.
     */
    @JvmField
    var second: Any? = null

    constructor(
        kind: Int,
        first: Any?,
        second: Any?,
    ) : this(
        kind = kind,
    ) {
        this.first = first
        this.second = second
    }

    /**
     * Sets the same fields as the constructor above, but takes second before first.
     */
    constructor(
        second: Any?,
        marker: Boolean,
        first: Any?,
        kind: Int,
    ) : this(
        kind = kind,
    ) {
        this.second = second
        this.first = first
    }

    /**
     * Kind 21: the target is kept only so toString can print its simple class name, and add fills
     * the empty list.
     */
    constructor(
        target: Any,
    ) : this(
        kind = 21,
    ) {
        this.second = target
        this.first = ArrayList<String>()
    }

    constructor(
        newDescriptor: String,
        values: Set<*>,
    ) : this(
        kind = 25,
    ) {
        this.first = newDescriptor
        this.second = values
    }

    /**
     * Kind 4: migrate reads the legacy scope from first and the target root from second.
     */
    constructor(
        migrator: DrmFileMigrator,
        legacy: LegacyFiles,
        root: File?,
    ) : this(
        kind = 4,
    ) {
        this.first = legacy
        this.second = root
    }

    // Paths grouped by their last segment, for resolving partial hrefs.
    constructor(
        paths: List<String>,
    ) : this(
        kind = 6,
    ) {
        // groupBy returns a LinkedHashMap, which resolveHref relies on; for ["a/b/c.html",
        // "d/c.html"] the key "c.html" maps to both paths, in input order.
        this.first = paths.toHashSet()
        this.second = paths.groupBy { it.substringAfterLast('/') }
    }

    constructor() : this(
        kind = 8,
    ) {
        // Kind 8 holds two separate, freshly made Rects.
        val rect = Rect()
        this.first = rect
        val rect2 = Rect()
        this.second = rect2
    }

    /**
     * For example, add(3, "size") appends "size=3"; this works only on kind 21 instances, where
     * first is an ArrayList.
     */
    fun add(value: Any?, name: String) {
        @Suppress("UNCHECKED_CAST")
        (first as ArrayList<String>).add("$name=$value")
    }

    override fun onViewEvent(view: View, action: String, data: Any?) {
        val page = first as ShelfPage
        val decision: MoveDecision
        val folderId: String?
        when (action) {
            "CANCEL" -> {
                decision = MoveDecision.CANCELED
                // CANCEL maps to KEEP_SELECTION below, so nothing is moved and the dialog stays
                // open.
                folderId = null
            }
            "SELECT_FOLDER" -> {
                val item = data as ShelfArchiveItemEntity
                folderId = item.clientArchiveId
                decision = MoveDecision.CONFIRMED_MOVE
            }
            "CREATE_FOLDER" -> {
                val access = AppComponents.shelfHolder()
                val name = data as String
                // The folder is created in its own transaction before any move; a thrown error or
                // a null result shows the failure toast and leaves the dialog open.
                val folder: ShelfEntryEntity? = try {
                    val store = access.value as ShelfStore
                    store.runInTransaction(CreateFolderCall(store, name), true) as ShelfArchiveItemEntity?
                } catch (e: Throwable) {
                    AppRuntime.reportError(e)
                    null
                }
                if (folder == null) {
                    ToastHelper.show(R.string.shelf_group_create_failed)
                    return
                }
                folderId = folder.clientArchiveId
                decision = MoveDecision.CONFIRMED_MOVE
            }
            else -> return
        }
        val selectionAction = when (decision) {
            MoveDecision.CONFIRMED_MOVE, MoveDecision.CONFIRMED_REMOVE_FROM_CURRENT -> SelectionAction.EXIT_EDIT_MODE
            MoveDecision.CANCELED -> SelectionAction.KEEP_SELECTION
        }
        // An empty or null folder id skips the move without any message.
        if (selectionAction != SelectionAction.KEEP_SELECTION && !folderId.isNullOrEmpty()) {
            val access = AppComponents.shelfHolder()
            val books = page.shelfAdapter.selectedBooks
            // A failed move is reported, and the selection, shelf and dialog are left as they are.
            try {
                val store = access.value as ShelfStore
                store.runInTransaction(MoveBooksCall(books, folderId), true)
            } catch (e: Throwable) {
                AppRuntime.reportError(e)
                return
            }
            // These steps run only after the move transaction has committed, so the shelf is
            // reloaded from the stored state.
            page.shelfAdapter.exitSelectionMode()
            page.reloadShelf()
            // The sync runs in the background and is not awaited; in the combined context,
            // AppRuntime.dispatcher replaces Dispatchers.IO if it is itself a dispatcher.
            MainScope().launch(Dispatchers.IO + AppRuntime.dispatcher) { SdkInitializer.requireSdk().syncClient.syncShelfList() }
            (second as FolderPickerDialog).dismiss()
            // Only CREATE_FOLDER and SELECT_FOLDER reach this point, so each successful move shows
            // exactly one of the two toasts.
            val toast = if (action == "CREATE_FOLDER") {
                MoveToast.SHOW_CREATED
            } else if (action == "SELECT_FOLDER") {
                MoveToast.SHOW_MOVED
            } else {
                MoveToast.NONE
            }
            when (toast) {
                MoveToast.SHOW_CREATED -> ToastHelper.show(R.string.shelf_group_created)
                MoveToast.SHOW_MOVED -> ToastHelper.show(R.string.shelf_group_moved)
                MoveToast.NONE -> {}
            }
        }
    }

    // Stores the file size for records that have none yet.
    fun recordFileSize(record: FileMigrationRecord, directory: File) {
        if (record.downloadStatus == SizeState.EMPTY.value) {
            val fileName = record.actualFileName
            // If actualFileName is empty, the file on disk is assumed to be named by fileId; any
            // failure while marking it complete is swallowed.
            val name = if (fileName.length == 0) record.fileId else fileName
            val file = File(directory, name)
            if (file.isFile) {
                runCatching {
                    DrmFileMigrator.markDownloadComplete(record, file.length())
                }
            }
        }
    }

    // Moves or copies a book's files into its new directory and repoints the download record.
    @Throws(IOException::class)
    fun migrate(record: FileMigrationRecord, files: List<MigrationFile>): MigrationStatus {
        val root = second as File
        val legacy = first as LegacyFiles
        val legacyDir = legacy.second as File
        val ownerId = record.accountScope
        val oldDirectory = record.oldDirectory
        val fileId = record.fileId
        // Without an owner, file id or old directory the record cannot be placed, so nothing on
        // disk is touched.
        if (ownerId.length == 0 || fileId.length == 0 || oldDirectory.length == 0) {
            return MigrationStatus.PENDING
        }
        // Canonical forms resolve symlinks and "..", so two spellings of one directory compare
        // equal; an identical directory means the files are already in place.
        val oldDir = File(oldDirectory).canonicalFile
        val newDir = VaultFileNames.resolveScopedFile(root, record.accountScope, fileId).canonicalFile
        if (oldDir == newDir) {
            recordFileSize(record, newDir)
            return MigrationStatus.MIGRATED
        }
        val legacyCanonical = legacyDir.canonicalFile
        // Only sources under the legacy directory are migrated.
        if (!isInside(oldDir, legacyCanonical)) {
            return MigrationStatus.PENDING
        }
        val rootCanonical = root.canonicalFile
        if (isInside(newDir, rootCanonical) && (newDir.mkdirs() || newDir.isDirectory)) {
            // Only plain file names are accepted.
            if (files.any { entry ->
                    val name = entry.name
                    // For example, "../x" fails because File("../x").name is "x".
                    name != File(name).name || name.contains('/') || name.contains('\\')
                }
            ) {
                return MigrationStatus.PENDING
            }
            var migratedAny = false
            for (entry in files) {
                val name = entry.name
                val source = File(oldDir, name)
                val target = File(newDir, name)
                // A file already at the target counts as migrated, and its source is left alone.
                if (!target.isFile) {
                    if (source.isFile) {
                        val transferred = when (entry.action) {
                            // A rename happens only when the source sits directly in the legacy
                            // directory; renameTo also fails across filesystems. Any failure
                            // returns PENDING at once, and files moved earlier stay in the new
                            // directory.
                            TransferMode.MOVE -> !target.exists() &&
                                source.parentFile?.canonicalFile == legacyDir.canonicalFile &&
                                source.renameTo(target)
                            TransferMode.COPY -> legacy.moveDownloadedFile(source, target)
                        }
                        if (!transferred) {
                            return MigrationStatus.PENDING
                        }
                    } else {
                        // Only the main file has a known size; other files use 0, which disables
                        // the size preference.
                        val expectedSize = if (name == record.actualFileName) record.actualFileSize else 0L
                        val currentRoot = root.canonicalFile
                        // Look for a same-named file elsewhere, preferring one of the expected size.
                        val recovered: File? = if (currentRoot == (legacy.first as File).canonicalFile) {
                            @Suppress("UNCHECKED_CAST")
                            val sameNamed = (legacy.third as Lazy<Map<String, List<File>>>).value[name]
                                ?: emptyList()
                            val candidates = sameNamed
                                .map { FileCandidate(it.absolutePath, it.length()) }
                                .sortedWith(CandidateComparator())
                            // If the sorted candidates have sizes 100 and 200 and 200 is expected,
                            // the 200-byte file wins; with no expected size, the first sorted
                            // candidate is used.
                            val match = candidates.firstOrNull { expectedSize > 0L && it.size == expectedSize }
                            val path = match?.path ?: candidates.firstOrNull()?.path
                            if (path != null) File(path) else null
                        } else {
                            null
                        }
                        val restored = if (recovered == null) {
                            false
                        } else if (recovered == target) {
                            true
                        } else {
                            legacy.moveDownloadedFile(recovered, target)
                        }
                        if (!restored) {
                            // An unrecoverable file is skipped, so the other files can still
                            // migrate.
                            continue
                        }
                    }
                }
                migratedAny = true
            }
            if (!migratedAny) {
                // MISSING means no file was found or restored, so the record keeps its old
                // directory.
                return MigrationStatus.MISSING
            }
            // The stored directory ends with a separator. The WHERE clause also matches the old
            // directory, so a row changed elsewhere updates 0 rows and yields PENDING.
            val newDirectory = newDir.absolutePath + File.separator
            val updated = runCatching {
                // Flag 0 is SQLiteDatabase.OPEN_READWRITE, and use closes both the statement and
                // the database.
                SQLiteDatabase.openDatabase(record.databasePath, null, 0).use { database ->
                    database.compileStatement("UPDATE FileDownload SET fileDir=? WHERE fileId=? AND fileDir=?")
                        .use { statement ->
                            statement.bindString(1, newDirectory)
                            statement.bindString(2, fileId)
                            statement.bindString(3, oldDirectory)
                            statement.executeUpdateDelete() == 1
                        }
                }
            }
            // If the update fails, the files stay in the new directory while the row still points
            // to the old one.
            if (!updated.getOrDefault(false)) {
                return MigrationStatus.PENDING
            }
            recordFileSize(record, newDir)
            return MigrationStatus.MIGRATED
        }
        return MigrationStatus.PENDING
    }

    fun resolveHref(href: String): String? {
        // An empty href resolves to null.
        if (href.length == 0) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        if ((first as HashSet<String>).contains(href)) {
            return href
        }
        // For example, href "b/c.html" with the group ["a/b/c.html", "x/c.html"] returns
        // "a/b/c.html"; the leading "/" stops "xb/c.html" from matching.
        val fileName = href.substringAfterLast('/')
        @Suppress("UNCHECKED_CAST")
        val candidates = (second as LinkedHashMap<String, List<String>>)[fileName] ?: return null
        // The first matching path in the original list order is returned, or null if none matches.
        return candidates.firstOrNull { it.endsWith("/" + href, false) }
    }

    override fun toString(): String {
        when (kind) {
            21 -> {
                // Kind 21 prints as "TypeName{a=1, b=2}", with the parts in the order add received
                // them; other kinds use Object.toString.
                val builder = StringBuilder(100)
                builder.append(second!!.javaClass.simpleName)
                builder.append('{')
                @Suppress("UNCHECKED_CAST")
                val parts = first as ArrayList<String>
                val size = parts.size
                for (index in 0 until size) {
                    builder.append(parts[index])
                    if (index < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }
    companion object {
        // True when the file is the directory itself or lies beneath it.
        @JvmStatic
        fun isInside(file: File, directory: File): Boolean {
            // The check compares path text only, with a trailing separator, so "/data/ab" is not
            // inside "/data/a"; callers pass canonical files so that equal directories compare
            // equal.
            if (file != directory) {
                val path = file.path
                if (!path.startsWith(directory.path + File.separator, false)) {
                    return false
                }
            }
            return true
        }
    }
}
