package drm

import android.view.View
import android.view.ViewTreeObserver
import books.Book
import books.BookFile
import com.pelnetec.talnenia.tools.download.DrmLicenseDownloader
import com.pelnetec.talnenia.ui.reader.readium.PostDrawListener
import core.UserSession
import dialogs.DialogAction
import dialogs.DialogUtils
import pages.PageResource
import app.vault.UserScope
import share.ShareLambda
import speech.SpeechTtsAudio
import speech.SpeechTtsCache
import speech.SpeechTtsSynthesisRequest
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * 多个无参回调合并在同一个类里，由 [variant] 决定执行哪一段逻辑，
 * 捕获的四个值按构造参数顺序存放在 [first]..[fourth]。
 */
class DrmActionTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val variant: Int
) : () -> Any? {

    /**
     * Field order differs from the parameter order: the account goes into first, the downloader
     * into second, the book into third and the artifact into fourth. Variant 2 reads them back in
     * this layout.
     */
    constructor(downloader: DrmLicenseDownloader, book: BookFile, account: DrmAccount, artifact: DrmArtifact) :
        this(account, downloader, book, artifact, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                var account = first as DrmAccount?
                val index = second as LicenseIndexStore
                val session = third as UserSession
                val scope = fourth as UserScope
                if (account == null) {
                    // With no captured account, falls back to a lookup with an empty resource and
                    // kind "full".
                    account = index.findAccount("", "full", "", null)
                }
                // An account that belongs to another user yields null without any lookup.
                if (account != null && account.userId == session.userId) {
                    val result = Ref.ObjectRef<LicenseLookup?>()
                    index.withAccount(account, LicenseLookupAction(result, session, account, index, scope, 0))
                    result.element
                } else {
                    null
                }
            }
            2 -> {
                val downloader = second as DrmLicenseDownloader
                val book = third as BookFile
                val account = first as DrmAccount
                val downloadedArtifact = fourth as DrmArtifact
                val callbacks = downloader.callbacks
                val current = callbacks.resolveArtifact.invoke(book, account.userId, account.credential)
                // The artifact is looked up again after the download. Any change in id, revision
                // or checksum means it was replaced meanwhile, so the call cancels instead of
                // handing over a stale artifact.
                if (current?.artifactId != downloadedArtifact.artifactId ||
                    current!!.revision != downloadedArtifact.revision ||
                    current.checksum != downloadedArtifact.checksum
                ) {
                    throw CancellationException("DRM 制品已更换")
                }
                // Reached only when all three fields still match.
                callbacks.onArtifactReady.invoke(book, downloadedArtifact)
                Unit
            }
            3 -> {
                val pendingFrame = first as Ref.ObjectRef<Runnable?>
                val targetView = second as View
                val observer = third as ViewTreeObserver
                val listener = fourth as PostDrawListener
                val runnable = pendingFrame.element
                if (runnable != null) {
                    targetView.removeCallbacks(runnable)
                }
                // Cleared so that a second invocation removes nothing.
                pendingFrame.element = null
                // A dead ViewTreeObserver throws when a listener is removed, so removal is skipped
                // in that case.
                if (observer.isAlive) {
                    observer.removeOnDrawListener(listener)
                }
                Unit
            }
            4 -> {
                val cache = first as SpeechTtsCache
                val request = second as SpeechTtsSynthesisRequest
                val deferred = third
                val audio = fourth as SpeechTtsAudio
                // Stores the audio only if this deferred is still the pending one for the key. A
                // result from a request that has since been superseded is dropped.
                if (cache.pending[request.cacheKey()] === deferred) {
                    val key = request.cacheKey()
                    val audioCache = cache.audioCache
                    // Subtracts the replaced entry's size first, so that cachedBytes counts each
                    // key once.
                    val removed = audioCache.remove(key)
                    if (removed != null) {
                        cache.cachedBytes -= removed.data.size.toLong()
                    }
                    audioCache[key] = audio
                    cache.cachedBytes += audio.data.size.toLong()
                    // 超过 40 条或 8 MiB 时从最早的条目开始淘汰，至少保留一条
                    while ((audioCache.size > 40 || cache.cachedBytes > 8388608L) && audioCache.size > 1) {
                        // Removing a key before re-inserting it moves that key to the end of an
                        // insertion-ordered map, so first() is the oldest stored entry. For
                        // example, a 41st entry evicts one entry. A single entry above 8 MiB
                        // (8388608 bytes) is still kept.
                        val entry = audioCache.entries.first()
                        cache.cachedBytes -= entry.value.data.size.toLong()
                        audioCache.remove(entry.key)
                    }
                }
                Unit
            }
            8 -> {
                val json = first as nz.e_2
                val onChanged = second as Function1<Any?, Any?>
                val source = third as androidx.compose.runtime.MutableState<*>
                val target = fourth as androidx.compose.runtime.MutableState<Any?>
                // Throws if the source holds no value.
                val value = source.value as mz.l?
                target.value = mz.k_2(json, value!!, ShareLambda(23))
                onChanged.invoke(target.value as mz.k_2)
                Unit
            }
            10 -> {
                val shouldAdd = first as h0.e1_2
                val dialogUtils = second as DialogUtils
                val fragment = third as androidx.fragment.app.p0_2
                val book = fourth as Book
                if (shouldAdd.invoke(true) as Boolean) {
                    dialogUtils.showConfirm(
                        fragment,
                        com.pelnetec.talnenia.R.string.trial_removed_from_shelf,
                        shouldAdd,
                        DialogAction(book, null, 0)
                    )
                }
                Unit
            }
            11 -> {
                val page = first as PageResource
                val document = second as androidx.compose.foundation.gestures.Orientation
                val resource = third as androidx.compose.ui.unit.LayoutDirection
                val resizedCallback = fourth as Function0<*>
                Timber.a.a("resource ${page.id} onDocumentResized")
                // Relayout happens before the resize callback runs.
                page.relayout(document, resource)
                resizedCallback.invoke()
                Unit
            }
            else -> throw IllegalArgumentException("DrmActionTask kind $variant")
        }
    }
}
