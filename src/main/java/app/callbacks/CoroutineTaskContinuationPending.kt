@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.callbacks

import android.database.sqlite.SQLiteDatabase
import app.dispatch.DispatchItem
import app.reader3.PageCacheService
import app.shelf.StartupCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.archive.PrefetchTaskB
import app.archive.PrefetchTaskD
import app.coroutine.PublicationSource
import app.resource.StreamResource
import app.telemetry.AppSession
import java.util.zip.ZipFile
import java.io.InputStream
import timber.log.Timber
import kotlin.coroutines.Continuation
import app.archive.PrefetchTaskA
import app.archive.PrefetchTaskC
import app.assets.ProviderState
import app.container.ContainerHandle
import v9.Logger2
import app.vault.SessionGuard
import app.guard.SessionGuardHolder
import download.HandoverStore
import app.tts4.BaseActivity
import app.holder.DispatchHolder
import app.logging.EventLogger
import app.login.AuthBaseActivity
import app.migration.LegacyLicenseMigrator
import app.readium.ErrorPageLoader
import app.result.ResultSuccess
import app.scope.ScopeComposite
import app.speech.SpeechServiceHub
import app.store.PayPalPaymentManager
import app.sync3.SyncStatus
import app.tts4.SessionAction
import app.tts4.SessionManager
import ui.toast.ToastUtils
import app.util9.ResourceReader
import app.holder3.ValueHolder
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmFileOpener
import com.pelnetec.talnenia.drm.DrmStatus
import com.pelnetec.talnenia.drm.ProtectedBookAction as FileOp
import com.pelnetec.talnenia.drm.LegacyLicenseDatabases
import com.pelnetec.talnenia.drm.LicenseManager
import com.pelnetec.talnenia.drm.LicenseVault
import com.pelnetec.talnenia.drm.ProtectedBookMaterial
import com.pelnetec.talnenia.drm.ProtectedDownloadRecord
import com.pelnetec.talnenia.drm.VaultFileNames
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DrmPrepareException
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumHost
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import org.readium.r2.navigator.pager.R2EpubPageFragment
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

/** Members of CoroutineTaskContinuation that nothing in the app calls; moved out unchanged: they need classes that exist
 * nowhere in the project. These are the `when (state)` branches of create, invoke and invokeSuspend for the states that
 * no caller builds (0, 1, 2, 4, 6, 7, 8, 11, 14, 17, 18, 20, 21, 23, 25, 26, 27, 28). */
private class CoroutineTaskContinuationPending(val input: Any?, val state: Int) {
    fun create(completion: Continuation<*>): Any? = when (state) {
            0 -> CoroutineTaskContinuation(input, completion as Continuation<Any?>, 0)
            1 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    1,
                )

            2 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    2,
                )

            4 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    4,
                )

            6 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    6,
                )

            7 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    7,
                )

            8 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    8,
                )

            11 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    11,
                )

            14 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    14,
                )

            17 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    17,
                )

            18 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    18,
                )

            20 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    20,
                )

            21 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    21,
                )

            23 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    23,
                )

            25 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    25,
                )

            26 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    26,
                )

            27 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    27,
                )

            28 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    28,
                )

        else -> null
    }

    private fun create(value: Any?, completion: Continuation<*>): Any? = create(completion)

    fun invoke(p1: Any?, p2: Any?): Any? = when (state) {
            1 ->
                (
                    create(
                        p1 as DispatchItem,
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))

            6 -> {
                (
                    create(
                        p1 as Unit,
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                ).invokeSuspend(Result.success(Unit))
                // State 6 returns null whatever the body produced.
                null
            }

            8 ->
                (
                    create(
                        p1 as Boolean,
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))

        else -> null
    }

    fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                result.getOrThrow()
                val factory = input as RecordFactoryD
                val created = NetworkInfoDataCompanion.create(factory.first, factory.second)
                // The created value is stored on the factory as well as returned.
                factory.created = created
                return created
            }

            1 -> {
                result.getOrThrow()
                return input as DispatchItem
            }

            2 -> {
                result.getOrThrow()
                ((input as PayPalPaymentManager).onFinished as SessionAction).invoke()
                return Unit
            }

            4 -> {
                result.getOrThrow()
                // The toast is shown only while the download manager reports an active status.
                // Otherwise the error is dropped silently.
                if (DownloadManager.instance.currentStatus().isActive) {
                    val error = input as Throwable
                    val prepareError = error as? DrmPrepareException
                    ToastUtils.show(
                        if (prepareError != null && prepareError.statusCode == 401) {
                            com.pelnetec.talnenia.R.string.drm_login_restore_required
                        } else {
                            com.pelnetec.talnenia.R.string.get_file_download_url_failure
                        },
                    )
                }
                return Unit
            }

            6 -> {
                result.getOrThrow()
                ((input as SpeechServiceHub).stopped as AtomicBoolean).set(true)
                return null
            }

            7 -> {
                result.getOrThrow()
                (input as ReadiumHost).reload()
                return Unit
            }

            8 -> {
                result.getOrThrow()
                (input as R2EpubPageFragment).p()
                return Unit
            }

            9 ,
            12,
            -> {
                result.getOrThrow()
                val entry = input as PrefetchTaskA
                // A null stream is skipped. A close failure is logged and swallowed, whereas
                // states 10 and 11 let it propagate.
                try {
                    entry.stream?.close()
                } catch (e: Exception) {
                    Timber.a.b(e)
                }
                return Unit
            }

            11 -> {
                result.getOrThrow()
                (input as PrefetchTaskC).closeable.close()
                return Unit
            }

            14 -> {
                result.getOrThrow()
                // Builds a glob pattern that matches the keyword together with each character's variants.
                val source2 = (input as ShelfSearchActivity).currentSearch.keyword
                val builder = StringBuilder(source2.length)
                for (i1 in 0 until source2.length) {
                    val charAt = source2[i1]
                    // '*', '?' and '[' are wrapped in brackets so the glob matches them literally.
                    // For keyword "?x", the first character becomes "[?]".
                    if (charAt in "*?[") {
                        if (charAt in "*?[") {
                            builder.append('[')
                            builder.append(charAt)
                            builder.append(']')
                        } else {
                            builder.append(charAt)
                        }
                    } else {
                        // Insertion order keeps the typed character first, and duplicates
                        // collapse, so 'a' with a variant 'a' is listed once.
                        val linkedHashSet = LinkedHashSet<Char>()
                        linkedHashSet.add(charAt)
                        linkedHashSet.addAll(ResourceReader.variantsOf(charAt))
                        // Only ASCII letters get their other case added here. Any other letter
                        // gets extra forms only from variantsOf.
                        if (charAt in 'a'..'z') {
                            linkedHashSet.add(charAt.uppercaseChar())
                        } else if (charAt in 'A'..'Z') {
                            linkedHashSet.add(charAt.lowercaseChar())
                        }
                        val destination = ArrayList<Char>()
                        for (obj in linkedHashSet) {
                            // ']', '-', '^' and '[' have meaning inside a bracket class, and '*'
                            // and '?' outside it. Dropping them keeps every emitted class well
                            // formed.
                            if (!(obj in "]-^[" || obj in "*?[")) {
                                destination.add(obj)
                            }
                        }
                        val candidates: List<Char> = ws.q_2.Q0(destination)
                        // With zero or one candidate, the typed character is appended bare rather
                        // than as a bracket class.
                        if (candidates.size <= 1) {
                            builder.append(charAt)
                        } else {
                            builder.append('[')
                            val iterator = candidates.iterator()
                            while (iterator.hasNext()) {
                                builder.append(iterator.next())
                            }
                            builder.append(']')
                        }
                    }
                }
                return builder.toString()
            }

            17 -> {
                result.getOrThrow()
                val session2 = (input as ScopeComposite).guardHolder as SessionGuardHolder
                return session2.prepare()
            }

            18 -> {
                result.getOrThrow()
                val holder2 = input as AuthBaseActivity
                val currentState = holder2.lifecycle.currentState
                // A stopped or destroyed activity is skipped rather than refreshed.
                if (currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                    holder2.refreshData()
                }
                return Unit
            }

            20 -> {
                result.getOrThrow()
                val provider = input as ProviderState
                val stream2 = provider.context.getAssets().open(provider.assetPath.toString())
                val charset = Charsets.UTF_8
                val text2 =
                    BufferedReader(
                        InputStreamReader(stream2, charset),
                        8192,
                    )
                // use closes the reader and the asset stream even when reading throws. The text is
                // decoded as UTF-8. Errors propagate as exceptions and are never returned as a
                // result value.
                val text3 = text2.use { it.readText() }
                return ResultSuccess(text3)
            }

            21 -> {
                result.getOrThrow()
                // Migrates legacy license databases first, then moves protected book files into the vault.
                val source3 = input as APP
                val legacyPattern = LegacyLicenseDatabases.namePattern
                val context = source3.applicationContext ?: source3
                val legacyDatabases = ArrayList<String>()
                for (name in context.databaseList()) {
                    if (legacyPattern.e(name)) {
                        legacyDatabases.add(name)
                    }
                }
                var migrated = 0
                var reauth = 0
                var pending = 0
                for (name in legacyDatabases) {
                    // The first capture group of the name match keys the migration. An empty group
                    // or a failed match leaves the database unopened and counts it as pending.
                    val source4 = legacyPattern.d(name)?.a()?.getOrNull(1) ?: ""
                    if (source4.isEmpty()) {
                        pending++
                        continue
                    }
                    // Each database is opened read-write and closed by use. A failure is logged by
                    // exception class name only, and that database then adds the counts of a fresh
                    // LicenseManager.
                    val counts =
                        runCatching {
                            SQLiteDatabase
                                .openDatabase(
                                    context.getDatabasePath(name).absolutePath,
                                    null,
                                    SQLiteDatabase.OPEN_READWRITE,
                                ).use { database ->
                                    val holder = DispatchHolder(context, source4)
                                    val connection = BaseActivity(4, database, source4)
                                    val vault = LicenseVault(context)
                                    LegacyLicenseMigrator(connection, holder, vault).migrate()
                                }
                        }.getOrElse { error ->
                            EventLogger.warn(
                                "legacy license migration failed: " + error::class.simpleName,
                                "LegacyLicenseMigration",
                            )
                            LicenseManager()
                        }
                    migrated += counts.migrated
                    reauth += counts.reauth
                    pending += counts.pending
                }
                // One summary line covers all legacy databases. Per-database outcomes are logged
                // only on failure.
                EventLogger.info(
                    "legacy license migration databases=" + legacyDatabases.size + " migrated=" + migrated +
                        " reauth=" + reauth + " pending=" + pending,
                    "LegacyLicenseMigration",
                )

                val vaultPattern = VaultFileNames.namePattern
                val resolver2 = source3.applicationContext ?: source3
                // Files under getNoBackupFilesDir are excluded from Android auto backup.
                val fileLayout = File(resolver2.getNoBackupFilesDir(), "protected-books")
                val open2 = DrmFileOpener()
                val fileLayout2 = ScopeComposite(resolver2, fileLayout)
                val reader2 = ValueHolder(open2, fileLayout2, fileLayout)
                val destination2 = ArrayList<String>()
                for (key in resolver2.databaseList()) {
                    if (vaultPattern.e(key)) {
                        destination2.add(key)
                    }
                }
                val list4 = ArrayList<ProtectedDownloadRecord>()
                for (dbName in destination2) {
                    // Unlike the legacy loop, an empty capture group does not skip the database.
                    // Its records are built with an empty value.
                    val source6 = vaultPattern.d(dbName)?.a()?.getOrNull(1) ?: ""
                    val databasePath = resolver2.getDatabasePath(dbName)
                    // Each database is opened read-only and closed by use. Only rows with a
                    // non-empty fileDir are read, and NULL text columns become "". A failed scan
                    // is logged by class name and adds no records, and the other databases are
                    // still scanned.
                    val scanResult =
                        runCatching {
                            SQLiteDatabase
                                .openDatabase(
                                    databasePath.absolutePath,
                                    null,
                                    SQLiteDatabase.OPEN_READONLY,
                                ).use { database ->
                                    database.rawQuery(
                                        "SELECT fileId, fileDir, actualFileName, actualFileSize, downloadStatus FROM FileDownload WHERE fileDir IS NOT NULL AND fileDir != ''",
                                        null,
                                    ).use { cursor ->
                                        buildList {
                                            while (cursor.moveToNext()) {
                                                val fileId = cursor.getString(0) ?: ""
                                                val fileDir = cursor.getString(1) ?: ""
                                                val actualFileName = cursor.getString(2) ?: ""
                                                val path = databasePath.absolutePath
                                                val actualFileSize = cursor.getLong(3)
                                                val downloadStatus = cursor.getString(4) ?: ""
                                                add(
                                                    ProtectedDownloadRecord(
                                                        source6,
                                                        fileId,
                                                        fileDir,
                                                        actualFileName,
                                                        path,
                                                        actualFileSize,
                                                        downloadStatus,
                                                    ),
                                                )
                                            }
                                        }
                                    }
                                }
                        }.getOrElse { error ->
                            Logger2.warn(
                                "ProtectedBookMigration",
                                "protected book database scan failed: " + error::class.simpleName,
                            )
                            emptyList()
                        }
                    list4.addAll(scanResult)
                }
                val list45: List<List<String>> =
                    list4.map { record ->
                        val paths = listOf(record.basePath, record.fileDir).filter { it.isNotEmpty() }
                        ws.q_2.i0(paths)
                    }
                // The last record that claims a file path moves it; the others copy it.
                val map = LinkedHashMap<Pair<String, String>, Int>()
                // The map key is (fileId, path), and later indices overwrite earlier ones. For
                // example, if records 0 and 2 both list ("f1", "/x"), the map ends with 2, so
                // record 2 gets MOVE and record 0 gets COPY. Records migrate in index order, so
                // every earlier copy runs before the single move takes the file away.
                list45.forEachIndexed { index, paths ->
                    for (path in paths) {
                        map[Pair(list4[index].fileId, path)] = index
                    }
                }
                val destination4 =
                    list45.mapIndexed { index, paths ->
                        paths.map { path ->
                            val owner = map[Pair(list4[index].fileId, path)]
                            // The owner is never null here, because every (fileId, path) pair of
                            // every record was put into the map above.
                            val fileOp = if (owner != null && owner == index) FileOp.MOVE else FileOp.COPY
                            ProtectedBookMaterial(path, fileOp)
                        }
                    }
                var migratedBooks = 0
                var pendingBooks = 0
                var missingBooks = 0
                // Records migrate one at a time in list order. An exception from migrate counts
                // the record as PENDING instead of stopping the loop. A MISSING record is
                // discarded, and a failure during that discard is ignored.
                list4.forEachIndexed { index, record4 ->
                    val result2 =
                        runCatching {
                            reader2.migrate(record4, destination4[index])
                        }.getOrElse { DrmStatus.PENDING }
                    when (result2) {
                        DrmStatus.MIGRATED -> migratedBooks++
                        DrmStatus.PENDING -> pendingBooks++
                        DrmStatus.MISSING -> {
                            missingBooks++
                            runCatching { DrmFileOpener.revertCompletedDownload(record4) }
                        }
                    }
                }
                // The three counters add up to the number of scanned records.
                Logger2.info(
                    "ProtectedBookMigration",
                    "protected book migration migrated=" + migratedBooks + " pending=" + pendingBooks + " missing=" + missingBooks,
                )
                return Unit
            }

            23 -> {
                result.getOrThrow()
                val timestampSeconds = input as Long
                // Timestamps at or below the committed one are ignored. The pending value only
                // grows. With committed 100 and pending 150, an input of 120 keeps pending at 150
                // but still asks SessionManager to show it. An input of 90 does nothing.
                if (timestampSeconds > SessionManager.invalidatedAt) {
                    val latest = Math.max(SessionManager.pendingSessionId ?: timestampSeconds, timestampSeconds)
                    SessionManager.pendingSessionId = latest
                    SessionManager.invalidateSession()
                }
                return (Unit)
            }

            25 -> {
                result.getOrThrow()
                val handover = input as HandoverStore
                val __sessionManager = handover.target
                val mutex = SessionGuard.lock
                // The lock covers both the check and the apply, so SessionGuard.version cannot
                // change between comparing it and applying the payload. The finally block releases
                // the lock on either return and on an exception.
                mutex.lock()
                try {
                    // The payload is applied only when the handover is VERIFIED and the guard is
                    // still at the expected version. Otherwise nothing changes and false is
                    // returned. If applyChanges throws, the status stays VERIFIED and no committed
                    // version is recorded.
                    if (handover.status == SyncStatus.VERIFIED && SessionGuard.version == handover.expectedVersion) {
                        __sessionManager.applyChanges(handover.payload)
                        // The version is read after applyChanges, so committedVersion reflects any
                        // change the apply itself made.
                        val committed = SessionGuard.version
                        handover.status = SyncStatus.COMMITTED
                        handover.committedVersion = committed
                        return true
                    }
                    return false
                } finally {
                    mutex.unlock()
                }
            }

            26 -> {
                result.getOrThrow()
                val home = input as HomeMainActivity
                // mkdirs ensures the directory exists. If listFiles still returns null, nothing is
                // deleted.
                val apkDir = File(home.filesDir, "download/APK")
                apkDir.mkdirs()
                val apkFiles = ArrayList<File>()
                for (file in apkDir.listFiles() ?: emptyArray()) {
                    if (file.isFile()) {
                        val name = file.getName()
                        // The extension match ignores case, so "update.APK" is deleted. A file
                        // named "apk" with no dot has an empty extension and is kept.
                        if (name.substringAfterLast('.', "").equals("apk", true)) {
                            apkFiles.add(file)
                        }
                    }
                }
                // Matching files are collected first and deleted afterwards. A failed delete is
                // ignored.
                for (apk in apkFiles) {
                    apk.delete()
                }
                return (Unit)
            }

            27 -> {
                result.getOrThrow()
                (input as ContainerHandle).source.close()
                return Unit
            }

            28 -> {
                result.getOrThrow()
                val stream4 =
                    (input as ErrorPageLoader)
                        .context
                        .getAssets()
                        .open("readium/error.xhtml")
                val charset4 = Charsets.UTF_8
                val text4 =
                    BufferedReader(
                        InputStreamReader(stream4, charset4),
                        8192,
                    )
                // use closes the reader and the asset stream even when reading throws.
                val text5 = text4.use { it.readText() }
                return ResultSuccess(text5)
            }

        }
        return null
    }
}

/** States 5, 9, 10, 12, 13, 15 and the invokeSuspend `else` (29) of CoroutineTaskContinuation, moved out unchanged
 * (H136): their only builders are androidx/lifecycle/z_2.kt (5) and androidx/lifecycle/SuspendTagLambda.kt (9-15),
 * library-copy files that are excluded and that nothing in the app reaches; the bodies are Readium archive/stream
 * internals and Realm (zentelin) interop that need app.archive.PrefetchTaskB/D, app.coroutine.PublicationSource,
 * app.resource.StreamResource and app.telemetry.AppSession, which exist nowhere. */
private class CoroutineTaskContinuationPending2(val input: Any?, val state: Int) {
    fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (state) {
            5 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    5,
                )

            9 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    9,
                )

            10 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    10,
                )

            12 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    12,
                )

            13 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    13,
                )

            15 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    15,
                )

            else -> throw IllegalArgumentException()
        }

    fun invoke(p1: Any?, p2: Any?): Any? =
        when (state) {
            5 ->
                (
                    create(
                        (p1 as Number).toInt(),
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))

            else -> throw IllegalArgumentException()
        }

    fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            5 -> {
                result.getOrThrow()
                (input as PublicationSource).refresh()
                return (Unit)
            }

            10 -> {
                result.getOrThrow()
                ((input as PrefetchTaskB).zipFile as ZipFile).close()
                return (Unit)
            }

            13 -> {
                result.getOrThrow()
                try {
                    (input as PrefetchTaskD).closeable.close()
                    return (Unit)
                } catch (e: Exception) {
                    Timber.e(e)
                    return Unit
                }
            }

            15 ->
                {
                    result.getOrThrow()
                    val session = (
                        (input as android.support.v4.media.session.r).b as AppSession
                    ).nativeHandle()
                    return io.github.zentelin.krdb.internal.interop.w_2.b(session)
                }

            else -> {
                result.getOrThrow()
                val source8 = (input as StreamResource).stream
                // use closes the stream even when readBytes throws.
                val bytes = source8.use { it.readBytes() }
                return bytes
            }
        }
    }
}

/** State 24 of CoroutineTaskContinuation, moved out unchanged (H136): its only builder is app/reader3/PageCacheService.java,
 * a copy of Readium's in-memory CacheService that nothing constructs, and its body launches app.shelf.StartupCoroutine
 * with arguments that class does not take. */
private class CoroutineTaskContinuationPending3(val input: Any?, val state: Int) {
    fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (state) {
            24 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    24,
                )

            else -> throw IllegalArgumentException()
        }

    fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            24 -> {
                result.getOrThrow()
                val toRemove = input as PageCacheService
                for (entry in toRemove.cache.values) {
                    // Each entry runs in GlobalScope, so the work is not tied to the caller's
                    // scope and this body returns without waiting for it.
                    GlobalScope.launch(block = StartupCoroutine(entry, null))
                }
                return (Unit)
            }
            else -> throw IllegalArgumentException()
        }
    }
}

