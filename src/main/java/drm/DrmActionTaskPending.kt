package drm

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import speech.SpeechTtsAudio
import speech.SpeechTtsCache
import speech.SpeechTtsSynthesisRequest
import analytics.AuthAnalytics
import analytics.AuthAttempt
import auth.AuthMethod
import core.RequestKey
import core.RequestSpec
import core.SharedRequest
import inflight.InflightRequests
import repository.LicenseRepository
import app.vault.SessionOwner
import app.vault.UserScope
import session.SessionRegistry
import app.store.Links
import ui.toast.ToastUtils as Toasts
import pages.PageResource
import share.ShareLambda
import timber.log.Timber

/** Members of DrmActionTask that nothing in the app calls; moved out unchanged: they need Stripe UI-core and Compose animation internals, obfuscated library classes (jw, g1, tw) and auth-analytics classes that exist nowhere; variant 4 (built by nothing) repeats SpeechTtsCache.finishRequest against its private members. */
private class DrmActionTaskPending(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val variant: Int) {

    /**
     * Stores the owner in first, the repository in second, the callback in third and the scope in
     * fourth, which is the layout variant 7 expects.
     */
    constructor(scope: UserScope?, owner: SessionOwner, repository: LicenseRepository, callback: jw.n_2) :
        this(owner, repository, callback, scope, 7)
    fun invoke(): Any? {
        return when (variant) {
            1 -> com.stripe.android.uicore.utils.g(
                first as Function3<Any?, Any?, Any?, Any?>,
                second as ww.n1_2<Any?>,
                third as ww.n1_2<Any?>,
                fourth as ww.n1_2<Any?>
            )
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
            5 -> {
                val canCopy = first as Function0<*>
                val context = second as Context
                val link = third as Links
                val lastCopyTime = fourth as g1.k1_2
                if (canCopy.invoke() as Boolean) {
                    val clipboardManager = context.getSystemService("clipboard") as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("reader", link.url))
                    Toasts.show(com.pelnetec.talnenia.R.string.already_copy)
                    // Uses elapsedRealtime because it is monotonic and ignores wall-clock changes.
                    lastCopyTime.v(SystemClock.elapsedRealtime())
                }
                Unit
            }
            6 -> {
                val created = first as Boolean?
                val accountId = second as String?
                val attempt = third as AuthAttempt
                val analytics = fourth as AuthAnalytics
                // Tracked at most once per attempt. Missing, false or blank inputs skip tracking.
                if (created == true && accountId != null && !accountId.isBlank() && !attempt.accountCreatedTracked) {
                    val method = attempt.method
                    // SSO methods are never tracked here, and their flag stays false.
                    if (method != AuthMethod.SsoNative && method != AuthMethod.SsoWeb) {
                        attempt.accountCreatedTracked = true
                        analytics.track(
                            "V2_Auth_Account_Created",
                            mapOf(
                                "AttemptId" to attempt.attemptId,
                                "Method" to method.value,
                                "AccountId" to accountId
                            )
                        )
                    }
                }
                Unit
            }
            7 -> {
                val scope = fourth as UserScope?
                val owner = first as SessionOwner
                val repository = second as LicenseRepository
                val callback = third as jw.n_2
                // The scope is invalidated even when the owner is no longer current.
                scope?.invalidate()
                if (!SessionRegistry.isCurrent(owner, repository)) {
                    null
                } else {
                    repository.setPrimary(null)
                    repository.setSecondary(null)
                    repository.setEnabled(false)
                    // Bumped after the repository is cleared and before the callback. The new
                    // generation is the return value.
                    SessionRegistry.generation = SessionRegistry.generation + 1L
                    callback.invoke()
                    SessionRegistry.generation
                }
            }
            9 -> {
                val inflight = first as InflightRequests
                val scope = second as tw.h0_2
                val requestKey = third as RequestKey
                val scopeId = requestKey.scopeId
                val name = requestKey.name
                // others excludes every entry with this name and scope, whatever its variant or
                // options.
                val entries = inflight.entries as LinkedHashMap<RequestKey, SharedRequest>
                // 同名同作用域之外的其他请求
                val others = LinkedHashMap<RequestKey, SharedRequest>()
                for ((key, value) in entries) {
                    if (key.name == name && key.scopeId == scopeId) {
                        continue
                    }
                    others[key] = value
                }
                val otherJobs = others.values.map { it.job }
                // 找一个仍在进行、参数兼容的同名请求复用
                var reusable: SharedRequest? = null
                for ((key, value) in entries) {
                    if (key.name != name || key.scopeId != scopeId || key.variant != requestKey.variant) {
                        continue
                    }
                    val job = value.job
                    // Released, cancelled or W() jobs are never shared.
                    if (value.released || job.W() || job.isCancelled) {
                        continue
                    }
                    val options = key.options
                    // Unequal options are still compatible when both are RequestSpec with the same
                    // id and the existing spec contains every attribute, parameter and extra
                    // requested. For example, {a=1,b=2} serves {a=1} but not {a=1,c=3}.
                    if (options != fourth) {
                        val spec = options as? RequestSpec
                        if (spec == null || fourth !is RequestSpec) {
                            continue
                        }
                        if (spec.id != fourth.id ||
                            !spec.attributes.entries.containsAll(fourth.attributes.entries) ||
                            !spec.parameters.entries.containsAll(fourth.parameters.entries) ||
                            !spec.extras.entries.containsAll(fourth.extras.entries)
                        ) {
                            continue
                        }
                    }
                    reusable = value
                    break
                }
                // A new entry is registered under requestKey only when no running entry can be
                // reused.
                val shared = reusable ?: SharedRequest(scope).also { entries[requestKey] = it }
                // Incremented for every caller that receives this request, including the one that
                // created it.
                shared.refCount++
                Pair(shared, otherJobs)
            }
            else -> {
                val initialValue = first as Number
                val animationState = second as z.e0_2
                val targetValue = third as Number
                val animationSpec = fourth as z.d0_2
                // The animation is rebuilt only when the initial or target value changed, so
                // repeated calls leave a running animation untouched.
                if (initialValue != animationState.a || targetValue != animationState.b) {
                    animationState.a = initialValue
                    animationState.b = targetValue
                    val converter = animationState.c
                    animationState.e = z.i1_2(animationSpec, converter, initialValue, targetValue, null)
                    animationState.i.b.value = true
                    animationState.f = false
                    animationState.g = true
                }
                Unit
            }
        }
    }
}

/**
 * Variants 8 and 11 of DrmActionTask, moved out unchanged: they are Compose and obfuscated library internals (nz/mz,
 * ShareLambda, pages.PageResource, Timber.a) whose only builders, SelectionCoroutine.java and LoadCoroutine.java, are
 * left out of the build and never reached from the app's start.
 */
private class DrmActionTaskPending3(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val variant: Int) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(): Any? {
        return when (variant) {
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
