/*
 * A suspendable function object whose behavior is chosen by its kind; the constructors only fill
 * the owner, extra, argument and index fields that the body later reads. Invoking it with a scope
 * forwards to the untyped invoke, which runs the badge update for kind 5 and throws for any other
 * kind. The badge update looks up a shelf item off the main thread, drops the result if the holder
 * has moved on, and applies the derived badge state.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.shelf.BadgeState
import app.shelf.ShelfItemViewHolder
import app.shelf.defaultState
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend bodies for reader, store, notification and speech work, selected by [kind].
 */
@Suppress("UNCHECKED_CAST")
class ReaderSuspendLambda private constructor(private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Read as a progress percentage by the badge update; values outside 0 to 100 are treated as
     * absent.
     */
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

    /** The launch-block form ([completion] is unused). */
    constructor(owner: Any?, extra: Any?, index: Int, argument: Any?, completion: Any?, kind: Int) : this(kind) {
        this.owner = owner
        this.extra = extra
        this.index = index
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
     * Kind 5 runs here; the other kinds were moved to ReaderSuspendLambdaPending.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        invoke(scope as Any?)
    }

    suspend operator fun invoke(receiver: Any?): Any? = when (kind) {
        5 -> updateItemBadge()
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }

    private suspend fun updateItemBadge(): Any {
        val viewModel = owner as ShelfItemViewHolder
        // extra is the lookup key and must be a String or null; a null key skips the lookup and
        // leaves the status null.
        val status = withContext(Dispatchers.IO) { (extra as String?)?.let { SdkInitializer.core().library.findShelfItem(it) } }
        // The lookup may finish after the holder was rebound or cleared, so comparing its current
        // resourceId with argument discards results for a stale item.
        if (viewModel.resourceId != argument as String? || viewModel.isCleared) {
            return Unit
        }
        // A missing status keeps a badge the holder already has rather than resetting it to the
        // default.
        if (status == null && viewModel.hasBadgeState) {
            return Unit
        }
        val hidesBadge = viewModel.hidesBadge
        val progress: Int = index
        val statusText = status?.ownershipType
        val hasTrial = status?.trialAvailable ?: false
        var state = defaultState
        if (!hidesBadge) {
            val normalized = statusText?.trim() ?: ""
            val purchased = normalized.equals("purchased", ignoreCase = true)
            val trial = normalized.equals("trial", ignoreCase = true)
            // For example, an index of 100 stays 100, while -1 or 101 become null.
            val validProgress = if (progress >= 0 && progress < 101) progress else null
            // A purchased item only gets a badge when the progress is valid, otherwise the default
            // state stays; purchased with progress 40 gives BadgeState(false, 40).
            if (purchased) {
                if (validProgress != null) {
                    state = BadgeState(false, validProgress)
                }
            } else {
                // Any status that is not purchased, including a null status, is marked as trial
                // when its text is trial or the item offers a trial.
                state = BadgeState(trial || hasTrial, validProgress)
            }
        }
        // When hidesBadge is true this still runs and applies the default state.
        viewModel.applyState(state)
        return Unit
    }

}
