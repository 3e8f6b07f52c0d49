/*
 * Turns a fixed set of stored values into a suspend function that runs one of two blocks. Case 9
 * takes a migration session as its argument and builds a list of migration book entries from the
 * download records of the migration manager it was given. It waits for the manager's storage
 * migration job first and, as a side effect, stores a count of legacy books on the manager. Case
 * 19 passes a URL string and a download session to the app's download manager and returns Unit.
 */
package app.callbacks

import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmFiles
import com.pelnetec.talnenia.drm.KeyCache
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import com.pelnetec.talnenia.drm.BookLicenseRef
import com.pelnetec.talnenia.tools.download.DownloadSession3
import app.epub.util.DrmFormat
import license.LicenseVerifier
import com.pelnetec.talnenia.constants.DownloadStatus
import records.DownloadRecord
import shelf.BookFolders
import app.drm.migration.DrmV1MigrationBook
import app.drm.migration.DrmV1MigrationManager
import app.drm.migration.DrmV1MigrationSession
import java.io.File
import kotlin.coroutines.Continuation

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
     * Leaves receiver null, so it only suits cases that never read receiver, such as case 9; case
     * 19 would fail when it casts the null receiver to String.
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
                val session = argument as DrmV1MigrationSession
                val scanner = captured as DrmV1MigrationManager
                // Suspends until the manager's storage migration job has completed, so the
                // database and book files are read only after that job ends.
                scanner.storageMigrationJob.join()
                // Stays an empty list when there is no database or no download list; otherwise it
                // refers to found, so books added below appear in the returned value.
                var books: List<DrmV1MigrationBook> = emptyList()
                val database = scanner.database(session)
                if (database != null) {
                    val downloads = database.listDownloadRecords()
                    if (downloads != null) {
                        val found = ArrayList<DrmV1MigrationBook>()
                        books = found
                        for (record in downloads) {
                            // A blank book id counts as missing, the same as null.
                            val bookId = record.bookId?.takeUnless { it.isBlank() }
                            // A record without a book id, directory or file name yields null and
                            // is left out of the result.
                            val book = if (
                                bookId == null ||
                                record.directory.isNullOrBlank() ||
                                record.fileName.isNullOrBlank()
                            ) {
                                null
                            } else {
                                // The result is used as a triple: first a Boolean for full access,
                                // second a nullable String id, third a Number time; a record
                                // without one is skipped.
                                val licenseInfo = database.migrationLicenseInfo(bookId, record)
                                if (licenseInfo == null) {
                                    null
                                } else {
                                    val bookDirectory = scanner.bookDirectory(session, bookId)
                                    val bookFile = File(record.filePath())
                                    // The license's full-access flag picks whether the "full" or
                                    // the "trial" manifest is looked up.
                                    val manifest = scanner.repository.manifests.find(
                                        bookDirectory,
                                        session.user,
                                        record.edition,
                                        if (licenseInfo.first as Boolean) "full" else "trial",
                                        true,
                                    )
                                    // The manifest's key only applies when it points at this very file.
                                    val encryption = manifest
                                        ?.takeIf { File(bookDirectory, it.path).canonicalFile == bookFile.canonicalFile }
                                        ?.encryption
                                    // Only the detected format is used from the returned pair;
                                    // encryption is null when no manifest was found or it names a
                                    // different file.
                                    val drmFormat = DrmFiles.inspect(bookFile, encryption, null).first
                                    val isV2 = drmFormat == DrmFormat.WDRM_V2
                                    val edition = record.edition
                                    val directory = record.directory ?: ""
                                    val fileName = record.fileName ?: ""
                                    val complete = record.status == DownloadStatus.COMPLETE
                                    val fullAccess = licenseInfo.first as Boolean
                                    val legacyFormat = drmFormat == DrmFormat.LEGACY_V1
                                    val fileExists = bookFile.isFile
                                    // A record whose status is UPDATE gets no resolved id,
                                    // whatever the license info holds.
                                    val resolvedId = if (record.status == DownloadStatus.UPDATE) {
                                        null
                                    } else {
                                        licenseInfo.second as String?
                                    }
                                    // The time may arrive as any Number type and is widened to
                                    // Long; a null third value would fail here.
                                    val licenseTime = (licenseInfo.third as Number).toLong()
                                    val keyCached = KeyCache.shared.contains(bookId)
                                    val context = scanner.context
                                    val scope = session.user
                                    // A new verifier is built for each record, reading licenses
                                    // from drm/licenses under the app's no-backup directory and
                                    // using the session user as its scope.
                                    val verifier = LicenseVerifier(
                                        LicenseFileStore(File(context.noBackupFilesDir, "drm/licenses"), 14),
                                        LicenseCodec(),
                                        context.packageName,
                                        { scope },
                                    )
                                    // A blank user or book id skips verification; comparing with
                                    // true turns a null or false result into false.
                                    val licensed = if (!scope.isBlank() && !bookId.isBlank()) {
                                        verifier.verify(
                                            BookLicenseRef(DrmFiles.licenseKey(scope, bookId)),
                                            bookId,
                                            false,
                                            "drm_v1_migration",
                                        ) == true
                                    } else {
                                        false
                                    }
                                    // Only V2-format books can have a license: license files in
                                    // the book folder are enough, otherwise the per-user license
                                    // file under the no-backup directory must exist. Any other
                                    // format gives false.
                                    val hasLicense = if (isV2) {
                                        if (BookFolders.licenseFiles(bookDirectory).isEmpty()) {
                                            File(
                                                scanner.context.noBackupFilesDir,
                                                "drm/licenses/" + DrmFiles.licenseKey(session.user, bookId),
                                            ).isFile
                                        } else {
                                            true
                                        }
                                    } else {
                                        false
                                    }
                                    // The last argument is true only when the record's directory
                                    // and the computed book directory resolve to the same
                                    // canonical path.
                                    DrmV1MigrationBook(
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
                        // Counts books that are full, legacy and present on disk and whose two
                        // file ids differ; for example, three such books of which one has matching
                        // ids give a count of 1.
                        scanner.legacyBookCount = found.count {
                            it.full && it.legacy && it.exists && it.currentFileId != it.fileId
                        }
                    }
                }
                // An empty list is returned as well when the database or its download list is
                // missing.
                books
            }
            // Here receiver is the URL string and captured is the download session.
            19 -> {
                // Fails if the app instance is not set; a missing download manager only means
                // nothing is queued.
                val controller = APP.instance!!.downloadManager
                if (controller != null) {
                    controller.queueUrl(receiver as String, captured as DownloadSession3)
                }
                // Returns Unit whether or not the URL was queued.
                Unit
            }
            else -> throw IllegalArgumentException("caseIndex $caseIndex")
        }
    }
}
