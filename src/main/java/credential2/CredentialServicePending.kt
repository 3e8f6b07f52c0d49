package credential2

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import api.ApiService
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.drm.DrmCipher
import com.pelnetec.talnenia.drm.DrmCodec
import com.pelnetec.talnenia.drm.KeyFileStore
import com.pelnetec.talnenia.drm.SealedBox
import com.pelnetec.talnenia.ui.reader.readium.TransformCache
import app.reporting.FlagProvider
import app.core2.FileDownloadDatabase
import content.Failure
import content.Href
import content.Success
import data.DataMapper
import data.DataRepository
import data.LocalDataSource
import data.RemoteDataSource
import data.SyncTracker
import direction.ReadingDirection
import dispatch.DispatchContext
import download.DatabaseMaintainer
import download.HandoverSource
import download.HandoverStore
import drm.DrmErrorCode
import errors.DrmErrors
import app.sso.Decision
import events.SourceEventLog
import app.epub.FlagHelper
import app.epub.FlagValueProvider
import guard.TaskGuard
import inject.CachedFactory
import inject.ObjectFactory
import io.github.zentelin.krdb.internal.interop.x_2
import io.sentry.android.core.SentryLogcatAdapter
import androidx.compose.foundation.gestures.Orientation
import app.epub.util.MediaTypes
import memory.ByteWiper
import overlay.GlobalTtsOverlay
import pager.PageHolder
import prefs.PreferenceStore
import provision.InstanceProvider
import records.RecordFactoryC
import registry.DownloadRegistry
import request.CoroutineRequest
import resource.ByteResource
import scope.CoroutineDelays
import settings.TextState
import shared.LayoutMapper
import shared.SparseArrayPair
import app.entity.InstallCredentials
import sso.ResolveResult
import sso.SignResult
import app.entity.SsoApp
import app.entity.AuthError as SsoError
import app.entity.AuthErrorReason as SsoErrorReason
import app.entity.AuthErrorSource as SsoErrorSource
import state.StateHolder
import java.io.File
import java.io.IOException
import java.net.URL
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/** Members of CredentialService that nothing in the app calls; moved out unchanged: they need classes that exist nowhere (KeyFileStore, DrmCodec, SealedBox, HandoverSource, DatabaseMaintainer, ObjectFactory, DataRepository, TextState, PageHolder, CoroutineRequest ...). */
// old header of CredentialService: class CredentialService() : ObjectFactory {
private class CredentialServicePending {
    private var cipher: Any? = null
    private var origin: Any? = null
    private var userId: Any? = null
    private var recordId: Any? = null
    @Volatile
    private var cleanup: Any? = null
    @Volatile
    private var fileStore: Any? = null
    private var storeKey: Any? = null

    constructor()

    constructor(
        root: File,
        cipher: DrmCipher?,
        origin: String?,
        user: String,
        recordId: String,
        cleanup: (() -> Unit)?,
    ) : this() {
        this.cipher = cipher
        this.origin = origin
        this.userId = user
        this.recordId = recordId
        this.cleanup = cleanup
        this.fileStore = KeyFileStore(root, 10)
        // release, loadDecrypted and encryptAndStore all address the stored entry by this key,
        // derived from user and recordId.
        this.storeKey = DrmCodec.storageKey(user, recordId)
    }

    fun release() {
        val onReleased = cleanup as () -> Unit
        // The cleanup callback runs even when deleting the stored key throws. A cleanup slot that
        // is not a function fails the cast before anything is deleted.
        try {
            (fileStore as KeyFileStore).delete(storeKey as String)
        } finally {
            onReleased()
        }
    }

    fun getTaskRunner(): HandoverSource {
        val current = cleanup as HandoverStore?
        if (current != null) {
            return current
        }
        synchronized(this) {
            // The store is assigned before processTasks runs. A throw during processing leaves it
            // in place, so repair is never retried on this instance.
            if (cleanup as HandoverStore? == null) {
                getSerializer()
                val store = HandoverStore()
                cleanup = store
                val database = store.database as FileDownloadDatabase
                val maps = store.maps as SparseArrayPair
                val models = maps.models as SparseArray<*>
                val connections = maps.connections as SparseArray<*>
                processTasks(DatabaseMaintainer(database, models, connections))
            }
        }
        return cleanup as HandoverStore
    }

    /**
     * Each call builds a new DataRepository. All slots are read as InstanceProvider except
     * fileStore, which must be a CachedFactory.
     */
    fun get(): Any {
        val api = (origin as InstanceProvider).get() as ApiService
        val localSource = (cipher as InstanceProvider).get() as LocalDataSource
        val remoteSource = (userId as InstanceProvider).get() as RemoteDataSource
        val syncTracker = (recordId as InstanceProvider).get() as SyncTracker
        val preferences = (cleanup as InstanceProvider).get() as PreferenceStore
        val mapper = (fileStore as CachedFactory).get() as DataMapper
        val context = (storeKey as InstanceProvider).get() as DispatchContext
        return DataRepository(api, localSource, remoteSource, syncTracker, preferences, mapper, context)
    }

    fun getSettings(): TextState {
        return (storeKey as StateHolder).getValue() as TextState
    }

    suspend fun prepareAndRun(href: Href) {
        val resolved = href.resolve()
        val query = href.queryPart()
        val request = CoroutineRequest(resolved, query = query)
        CoroutineDelays.awaitResult(RecordFactoryC(this, request, null, 21))
    }

    /**
     * Returns null when nothing is stored or when decoding or decryption throws. Unless
     * keepOnFailure is set, a failure also deletes the stored entry and runs the cleanup callback
     * through release. The returned plaintext is never wiped here; the caller owns it.
     */
    fun loadDecrypted(keepOnFailure: Boolean): ByteArray? {
        val stored = (fileStore as KeyFileStore).read(storeKey as String) ?: return null
        // Must be built exactly as in encryptAndStore (same origin, 2, userId, recordId), or
        // decryption of a stored box fails.
        val aad = DrmCodec.associatedData(origin as String?, 2, userId as String, recordId as String)
        var box: SealedBox? = null
        try {
            try {
                box = DrmCodec.decode(stored) ?: DrmErrors.fail(DrmErrorCode.MALFORMED)
                return (cipher as DrmCipher).decrypt(box, aad)
            } catch (e: Exception) {
                if (!keepOnFailure) {
                    release()
                }
                return null
            }
        } finally {
            ByteWiper.wipe(stored)
            ByteWiper.wipe(aad)
            box?.let { ByteWiper.wipe(it.iv) }
            box?.let { ByteWiper.wipe(it.payload) }
        }
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * The plaintext is not wiped here; the caller keeps ownership. The cleanup callback runs after
     * the write even if the write throws, but not when encryption or encoding fails first.
     */
    fun encryptAndStore(plain: ByteArray) {
        val onStored = cleanup as () -> Unit
        val aad = DrmCodec.associatedData(origin as String?, 2, userId as String, recordId as String)
        var encoded: ByteArray? = null
        var box: SealedBox? = null
        try {
            box = (cipher as DrmCipher).encrypt(plain, aad)
            encoded = DrmCodec.encode(box)
            try {
                (fileStore as KeyFileStore).write(storeKey as String, encoded)
            } finally {
                onStored()
            }
        } finally {
            ByteWiper.wipe(aad)
            box?.let { ByteWiper.wipe(it.iv) }
            box?.let { ByteWiper.wipe(it.payload) }
            encoded?.let { ByteWiper.wipe(it) }
        }
    }

    fun getExecutor(): GlobalTtsOverlay {
        val current = fileStore as GlobalTtsOverlay?
        if (current != null) {
            return current
        }
        synchronized(this) {
            if (fileStore as GlobalTtsOverlay? == null) {
                getSerializer()
                fileStore = GlobalTtsOverlay(28)
            }
        }
        return fileStore as GlobalTtsOverlay
    }

    companion object {
        @JvmStatic
        fun scrollPrevious(service: CredentialService, holder: PageHolder) {
            val view = holder.view
            val orientation = LayoutMapper.toOrientation(service.getSettings().orientation)
            val direction = LayoutMapper.toDirection(service.getSettings().direction)
            when (orientation) {
                Orientation.Vertical -> view.scrollBy(0, -view.height)
                Orientation.Horizontal -> when (direction) {
                    ReadingDirection.Ltr -> view.scrollBy(-view.width, 0)
                    ReadingDirection.Rtl -> view.scrollBy(view.width, 0)
                }
            }
        }

        @JvmStatic
        fun scrollNext(service: CredentialService, holder: PageHolder) {
            val view = holder.view
            val orientation = LayoutMapper.toOrientation(service.getSettings().orientation)
            val direction = LayoutMapper.toDirection(service.getSettings().direction)
            when (orientation) {
                Orientation.Vertical -> view.scrollBy(0, view.height)
                Orientation.Horizontal -> when (direction) {
                    ReadingDirection.Ltr -> view.scrollBy(view.width, 0)
                    ReadingDirection.Rtl -> view.scrollBy(-view.width, 0)
                }
            }
        }

        // Repairs stored task records: resets interrupted states, re-keys records worth keeping and removes the rest.
        @JvmStatic
        fun processTasks(maintainer: DatabaseMaintainer) {
            val iterator = maintainer.iterator()
            val idGenerator = DownloadRegistry.instance.getExecutor()
            System.currentTimeMillis()
            try {
                while (iterator.hasNext()) {
                    val task = iterator.next()
                    val status = task.getStatus()
                    val progress = task.provider
                    if (status == 3.toByte() || task.getStatus() == 2.toByte() ||
                        task.getStatus() == (-1).toByte() ||
                        task.getStatus() == 1.toByte() && progress.get() > 0L
                    ) {
                        task.setStatus((-2).toByte())
                    }

                    val tempPath = task.getTempFilePath()
                    if (tempPath != null) {
                        val tempFile = File(tempPath)
                        // Only records just reset to -2 have their finished temp file moved into
                        // place, and never over an existing target.
                        if (task.getStatus() == (-2).toByte() && TaskGuard.isResumable(task, task.path)) {
                            val targetFile = File(task.getTargetFilePath())
                            if (!targetFile.exists() && tempFile.exists()) {
                                tempFile.renameTo(targetFile)
                            }
                        }

                        // A record is kept only when its target is resumable and the temp file is
                        // gone. A successful rename above satisfies the second condition, so a
                        // just-recovered download survives this check.
                        if ((task.getStatus() != 1.toByte() || progress.get() > 0L) &&
                            (if (task.getTargetFilePath() == null) false else TaskGuard.isResumable(task, task.getTargetFilePath())) &&
                            !tempFile.exists()
                        ) {
                            val oldId = task.id
                            val newId = idGenerator.generateId(task.url, task.path, task.pathAsDirectory)
                            // A changed id is recorded under the old id in refreshed, so lookups
                            // by the old id can still be redirected.
                            if (newId != oldId) {
                                task.id = newId
                                maintainer.refreshed.put(oldId, task)
                            }
                            maintainer.models?.put(task.id, task)
                            continue
                        }
                    }
                    // Every record that was not kept reaches this point, including any whose temp
                    // path is null.
                    iterator.remove()
                }
            } finally {
                TaskGuard.markMaintained(g5_2.b)
                maintainer.finish()
            }
        }
    }
}
