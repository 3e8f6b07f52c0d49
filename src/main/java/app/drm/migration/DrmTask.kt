/*
 * Bundles three callbacks into one Function1, with a kind code fixed by whichever public
 * constructor built it; each constructor puts its arguments into the four untyped slots and the
 * boolean, and invoke casts them back in the same order. Kind 0 finishes a book migration: it
 * looks up the file row, can delete other copies, runs a shelf transaction and then removes the
 * stored license. Kind 1 sets two flags and hands the entry to the session. Any other kind creates
 * a presentation session for a downloaded resource and passes its id on.
 */
package app.drm.migration

import android.content.Context
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import app.resource.ResourceDownloadInfo
import app.sync3.FileDownloadRepository
import com.pelnetec.talnenia.drm.LicenseEnvelopeVault
import com.pelnetec.talnenia.drm.WdrmFileUtils
import account.store.ShelfTransaction
import kotlin.jvm.internal.Ref
import java.io.File

class DrmTask private constructor(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val fourth: Any,
    private val cleanupLegacy: Boolean,
) : Function1<Any?, Any?> {

    constructor(
        entry: DrmV1MigrationBook,
        cleanupLegacy: Boolean,
        paths: File,
        resolution: BookResolution,
        snapshot: BookRepository,
    ) : this(0, entry, paths, resolution, snapshot, cleanupLegacy)

    constructor(
        throttled: Ref.BooleanRef,
        throttledMs: Ref.BooleanRef,
        session: q6.e_2,
        cleanupLegacy: Boolean,
        launchedFromOnboarding: ws.m,
    ) : this(1, throttled, throttledMs, session, launchedFromOnboarding, cleanupLegacy)

    /**
     * Slot order differs from argument order here: appContext goes to first and source to fourth,
     * and forceTextBook is kept in the cleanupLegacy field, which the last branch reads back as
     * forceTextBook.
     */
    constructor(
        source: ProductPageSource,
        appContext: Context,
        analyticsNamespace: String,
        bookId: String,
        forceTextBook: Boolean,
    ) : this(2, appContext, analyticsNamespace, bookId, source, forceTextBook)

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val book = first as DrmV1MigrationBook
            val paths = second as File
            val resolution = third as BookResolution
            val snapshot = fourth as BookRepository
            val util = p1 as FileDownloadRepository
            val fileId = book.fileId
            // A missing row ends the task with Unit before any deletion, shelf transaction or
            // license removal.
            val row = util.findFile(fileId) ?: return Unit
            if (cleanupLegacy) {
                // Delete every other copy of the book file, keeping the current one
                val currentPath = File(row.getFilePath())
                // Canonical files are compared so that a relative or symlinked path to the current
                // file still counts as the current copy and is kept.
                val replicas = MigrationFileScanner.collectFiles(paths).filter {
                    it.canonicalFile != currentPath.canonicalFile
                }
                for (replica in replicas) {
                    // A failed delete throws only if the file still exists, so a copy that is
                    // already gone is not an error; a throw stops the loop and skips the shelf
                    // transaction and the license removal.
                    if (!replica.delete() && replica.exists()) {
                        throw IllegalStateException("\u65e7\u7248\u4e66\u7c4d\u526f\u672c\u6e05\u7406\u5931\u8d25")
                    }
                }
            }

            val repository = util.store
            val dao = repository.dao
            val transaction = ShelfTransaction(repository, fileId, 4)

            lg.b_2.A(dao, transaction)

            val context = resolution.context
            val accountScope = snapshot.user
            // Needs a non-blank account other than "Anonymous" and a non-blank fileId, or it
            // throws IllegalArgumentException, and by then the shelf transaction has already run.
            require(!(accountScope.isBlank() || accountScope == "Anonymous" || fileId.isBlank()))
            val licenseDir = File(context.noBackupFilesDir, "drm/licenses")
            LicenseEnvelopeVault(licenseDir, 10).remove(WdrmFileUtils.licenseKey(accountScope, fileId))
            Unit
        }

        1 -> {
            val throttled = first as Ref.BooleanRef
            val throttledMs = second as Ref.BooleanRef
            val session = third as q6.e_2
            val launchedFromOnboarding = fourth as ws.m
            val entry = p1 as n6.i_2
            throttled.element = true
            throttledMs.element = true
            session.o(
                entry,
                cleanupLegacy,
                launchedFromOnboarding,
            )
            Unit
        }

        else -> {
            val appContext = first as Context
            val analyticsNamespace = second as String
            val bookId = third as String
            val source = fourth as ProductPageSource
            val info = p1 as ResourceDownloadInfo
            val fileId = info.fileId
            val forceTextBook = cleanupLegacy
            val sessionId = PresentationLauncher.createSessionWithDefaults(
                analyticsNamespace,
                fileId,
                forceTextBook,
                source,
            )

            com.bumptech.glide.c_2.t(
                appContext,
                info,
                analyticsNamespace,
                forceTextBook,
                bookId,
                sessionId,
            )
            Unit
        }
    }
}
