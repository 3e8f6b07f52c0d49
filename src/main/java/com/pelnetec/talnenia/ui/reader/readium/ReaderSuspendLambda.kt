package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.shelf.BadgeState
import badge.Badges
import badge.BookItemViewModel
import com.pelnetec.talnenia.tools.download.DownloadLambda
import app.tts4.BaseActivity
import entity.ReadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend bodies for reader, store, notification and speech work, selected by [kind].
 */
@Suppress("UNCHECKED_CAST")
class ReaderSuspendLambda private constructor(private val kind: Int) {
    private var index = 0
    private var owner: Any? = null
    private var extra: Any? = null
    private var argument: Any? = null

    constructor(owner: Any?, index: Int, number: Number?, argument: Any?, kind: Int) : this(kind) {
        this.owner = owner
        this.index = index
        this.extra = number
        this.argument = argument
    }

    constructor(owner: Any?, extra: Any?, argument: Any?, index: Int, kind: Int) : this(kind) {
        this.owner = owner
        this.extra = extra
        this.argument = argument
        this.index = index
    }

    constructor(extra: Any?, argument: Any?, kind: Int) : this(kind) {
        this.extra = extra
        this.argument = argument
    }

    constructor(argument: Any?, kind: Int) : this(kind) {
        this.argument = argument
    }

    constructor(activity: BaseActivity, extra: Any?, index: Int, argument: Any?, kind: Int) : this(kind) {
        this.owner = activity
        this.extra = extra
        this.index = index
        this.argument = argument
    }

    /**
     * Kinds 0 and 5 run here; the other kinds were moved to ReaderSuspendLambdaPending.
     */
    suspend operator fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> releaseStaleWebView()
        5 -> updateItemBadge()
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }

    private suspend fun releaseStaleWebView(): Any {
        val webView = extra as WebView
        val pool = owner as ReaderWebViewPool
        val released = pool.released
        val loadedKey = pool.loadedKey(webView)
            ?: if (released.get()) {
                null
            } else {
                // The key is resolved only when the pool has not been released; otherwise the key
                // is null.
                pool.keyResolver.resolve(webView, null, WebViewKeyCallback(webView, pool, 0)) as String?
            }
        // Nothing is scheduled once the pool is released or when the WebView now holds a different
        // key.
        if (loadedKey == argument as String? && !released.get()) {
            // A WebView that is still in use and attached is kept
            if (!(pool.activeIds.contains(index) && webView.isAttachedToWindow)) {
                pool.mainScheduler.schedule(WebViewCheck(webView, 2), pool::releaseWebView, DownloadLambda(9))
            }
        }
        return Unit
    }

    private suspend fun updateItemBadge(): Any {
        val viewModel = owner as BookItemViewModel
        val status = withContext(Dispatchers.IO, ReadStatusLambda(extra as String?, 5, null)) as ReadStatus?
        if (viewModel.currentBookId != argument as String? || viewModel.isCleared) {
            return Unit
        }
        if (status == null && viewModel.statusCache.hasEntry()) {
            return Unit
        }
        val hidesBadge = viewModel.hidesBadge
        val progress: Int = index
        val statusText = status?.status
        val hasTrial = status?.hasTrial ?: false
        var state = Badges.DEFAULT_STATE
        if (!hidesBadge) {
            val normalized = statusText?.trim() ?: ""
            val purchased = normalized.equals("purchased", ignoreCase = true)
            val trial = normalized.equals("trial", ignoreCase = true)
            val validProgress = if (progress >= 0 && progress < 101) progress else null
            if (purchased) {
                if (validProgress != null) {
                    state = BadgeState(false, validProgress)
                }
            } else {
                state = BadgeState(trial || hasTrial, validProgress)
            }
        }
        viewModel.showBadge(state)
        return Unit
    }

}
