package app.callbacks

import android.os.PersistableBundle
import android.webkit.WebView
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmFiles
import com.pelnetec.talnenia.drm.KeyCache
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import com.pelnetec.talnenia.drm.LicenseKey
import com.pelnetec.talnenia.drm.LicenseSync
import com.pelnetec.talnenia.drm.NetworkDueValidation
import com.pelnetec.talnenia.drm.NetworkValidation
import com.pelnetec.talnenia.drm.TokenValidation
import com.pelnetec.talnenia.drm.ValidationRequest
import com.pelnetec.talnenia.drm.ValidationRequired
import com.pelnetec.talnenia.drm.ValidationTrigger
import com.pelnetec.talnenia.tools.download.DownloadController
import com.pelnetec.talnenia.tools.download.DownloadQueue
import com.pelnetec.talnenia.tools.download.DownloadSession3
import com.pelnetec.talnenia.ui.reader.readium.ReaderWebBridge
import app.epub.util.DrmFormat
import kotlinx.coroutines.isActive
import license.LicenseVerifier
import com.pelnetec.talnenia.constants.DownloadStatus
import records.DownloadRecord
import shelf.BookFolders
import shelf.LocalBook
import shelf.LocalBookScanner
import shelf.UserSession
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext

/**
 * Runs one of several small suspend blocks, chosen by [caseIndex], on the values it was created with.
 */
class SuspendTask(

    private val receiver: Any?,

    private val captured: Any?,

    completion: Continuation<Any?>?,

    private val caseIndex: Int,

    ) : suspend (Any?) -> Any? {

    /**
     * Receiver stays null here, so this form only suits cases that read nothing but the captured
     * value and the argument.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(null, captured, completion, caseIndex)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(argument: Any?): Any? {
        // Each case casts receiver, captured value and argument to fixed types. A mismatched
        // caseIndex fails with a ClassCastException rather than being skipped. The other cases
        // (no caller builds them) are in SuspendTaskPending.kt; their indexes throw here.
        return when (caseIndex) {
            9 -> {
                val session = argument as UserSession
                val scanner = captured as LocalBookScanner
                // Called before any record is read, even when there is no database for the
                // session.
                scanner.ready.r()
                // Stays empty when the database or its download list is null. Otherwise it is the
                // same list as found, so later additions show up in the result.
                var books: List<LocalBook> = emptyList()
                val database = scanner.database(session)
                if (database != null) {
                    val downloads = database.read(bn.h0_2(0)) as List<DownloadRecord>?
                    if (downloads != null) {
                        val found = ArrayList<LocalBook>()
                        books = found
                        for (record in downloads) {
                            // Records without a non-blank id, directory and file name are dropped,
                            // as are those with no license info.
                            val bookId = record.bookId?.takeUnless { it.isBlank() }
                            val book = if (
                                bookId == null ||
                                record.directory.isNullOrBlank() ||
                                record.fileName.isNullOrBlank()
                            ) {
                                null
                            } else {
                                // The triple is read as (full access flag, resolved id, license
                                // time as a number).
                                val licenseInfo = database.read(an.e_2(25, bookId, record)) as Triple<*, *, *>?
                                if (licenseInfo == null) {
                                    null
                                } else {
                                    val bookDirectory = scanner.bookDirectory(session, bookId)
                                    val bookFile = File(record.filePath())
                                    val manifest = scanner.repository.manifests.find(
                                        bookDirectory,
                                        session.scope,
                                        record.edition,
                                        if (licenseInfo.first as Boolean) "full" else "trial",
                                        true,
                                    )
                                    // The manifest's key only applies when it points at this very file.
                                    val encryption = manifest
                                        ?.takeIf { File(bookDirectory, it.path).canonicalFile == bookFile.canonicalFile }
                                        ?.encryption
                                    // When no manifest matches this file, the encryption passed
                                    // here is null.
                                    val drmFormat = DrmFiles.inspect(bookFile, encryption, null).second as DrmFormat
                                    val isV2 = drmFormat == DrmFormat.WDRM_V2
                                    val edition = record.edition
                                    val directory = record.directory ?: ""
                                    val fileName = record.fileName ?: ""
                                    val complete = record.status == DownloadStatus.COMPLETE
                                    val fullAccess = licenseInfo.first as Boolean
                                    val legacyFormat = drmFormat == DrmFormat.LEGACY_V1
                                    val fileExists = bookFile.isFile
                                    // A record awaiting an update reports no resolved id, so it
                                    // differs from its bookId in the legacy count below.
                                    val resolvedId = if (record.status == DownloadStatus.UPDATE) {
                                        null
                                    } else {
                                        licenseInfo.second as String?
                                    }
                                    val licenseTime = (licenseInfo.third as Number).toLong()
                                    val keyCached = KeyCache.shared.contains(bookId)
                                    val context = scanner.context
                                    val scope = session.scope
                                    val verifier = LicenseVerifier(
                                        LicenseFileStore(File(context.noBackupFilesDir, "drm/licenses"), 14),
                                        LicenseCodec(),
                                        context.packageName,
                                        com.stripe.android.a_2(scope, 16),
                                    )
                                    // Verification runs only with a non-blank scope and book id. A
                                    // null result counts as not licensed.
                                    val licensed = if (!scope.isBlank() && !bookId.isBlank()) {
                                        verifier.verify(
                                            LicenseKey(DrmFiles.licenseKey(scope, bookId)),
                                            bookId,
                                            false,
                                            com.stripe.android.uicore.text.l(10),
                                        ) == true
                                    } else {
                                        false
                                    }
                                    // Only V2 files check for a license. License files in the book
                                    // folder are enough; otherwise the per-scope file under
                                    // drm/licenses decides.
                                    val hasLicense = if (isV2) {
                                        if (BookFolders.licenseFiles(bookDirectory).isEmpty()) {
                                            File(
                                                scanner.context.noBackupFilesDir,
                                                "drm/licenses/" + DrmFiles.licenseKey(session.scope, bookId),
                                            ).isFile
                                        } else {
                                            true
                                        }
                                    } else {
                                        false
                                    }
                                    LocalBook(
                                        bookId,
                                        edition,
                                        directory,
                                        fileName,
                                        complete,
                                        fullAccess,
                                        legacyFormat,
                                        fileExists,
                                        resolvedId,
                                        licenseTime,
                                        keyCached,
                                        licensed,
                                        isV2,
                                        hasLicense,
                                        File(record.directory ?: "").canonicalFile == bookDirectory.canonicalFile,
                                    )
                                }
                            }
                            if (book != null) {
                                found.add(book)
                            }
                        }
                        // Counts full-access legacy books present on disk whose resolved id
                        // differs from their id. It is left unchanged when the download list is
                        // null. For example, two such books with resolvedId null give 2.
                        scanner.legacyBookCount = found.count {
                            it.fullAccess && it.legacyFormat && it.fileExists && it.resolvedId != it.bookId
                        }
                    }
                }
                books
            }
            15 -> {
                val extras = captured as PersistableBundle
                val request = receiver as ValidationRequest
                // The finally block runs after a refresh, a report or a thrown error alike.
                try {
                    when (request) {
                        NetworkValidation -> LicenseSync.provider.refresh(ValidationTrigger.NETWORK)
                        NetworkDueValidation -> LicenseSync.provider.refresh(ValidationTrigger.NETWORK_DUE)
                        is TokenValidation -> {
                            val outcome = LicenseSync.checker.evaluate(request.token, a.a_2.n())
                            // An outcome needing validation starts a refresh with its own trigger.
                            // Every other outcome is only reported.
                            if (outcome is ValidationRequired) {
                                LicenseSync.provider.refresh(outcome.trigger)
                            } else {
                                LicenseSync.report(outcome)
                            }
                        }
                    }
                } finally {
                    // A cancelled coroutine skips finish, so the extras are not finished when the
                    // job was cancelled.
                    if (coroutineContext.isActive) {
                        LicenseSync.finish(extras)
                    }
                }
                Unit
            }
            17 -> {
                (receiver as DownloadQueue).tasks.collect(bn.q0_2(1, captured as DownloadController))
            }
            19 -> {
                // The double-bang throws when the app instance is null. A missing controller just
                // drops the request.
                val controller = APP.instance!!.downloadManager
                if (controller != null) {
                    controller.queueUrl(receiver as String, captured as DownloadSession3)
                }
                Unit
            }
            23 -> {
                val bridge = captured as ReaderWebBridge
                val webView = argument as WebView
                if (!ReaderWebBridge.awaitReady(bridge, webView, true)) {
                    // Layout is applied only once the bridge reports the view ready. Otherwise the
                    // result is false.
                    false
                } else {
                    ReaderWebBridge.applyLayout(bridge, webView)
                }
            }
            else -> throw IllegalArgumentException("caseIndex $caseIndex")
        }
    }
}
