/*
 * Helper lambdas and small functions used around single sign-on, login storage and UI. The
 * login-record pair goes through the shared database store: reads run a query transaction and
 * writes run a store action. Neither lambda throws on failure; each reports the error, the read
 * then yields null and the write yields Unit. The rest map simple inputs to fixed results, such as
 * status values, text, an empty value, a thrown failure, a view or a graphics-layer setting.
 */
package app.sso

import actions.StoreAction
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import builder.BuilderScope
import callbacks.EntryCallback
import com.google.android.gms.internal.play_billing.g0_2
import com.stripe.android.financialconnections.lite.di.Di
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.LoginActivity
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import core.DatabaseProvider
import core.EntryOption
import app.tts4.ErrorReporter2 as ErrorReporter
import entity.LoginRecord
import app.entity.SessionAuthResult
import entries.Entry
import entries.EntryItem
import errors.Failures
import event.PendingEvent
import input.UpEvent
import json.JsonConfig
import layout.LayoutItem
import app.logging.EventLogger
import parser.PositionInfo
import render.Canvas2
import scroll.ScrollPosition
import sequence.ItemSequence
import status.CredentialStatus
import storage.LoginStoreQuery
import entity.store.serializers.Progress
import text.TextChecks
import ui.toast.ToastUtils

val progressBookId = { progress: Progress -> progress.bookId }

/** Looks up a stored login record; failures are reported and yield null. */
val findLoginRecord = { key: String ->
    var record: LoginRecord? = null
    runCatching {
        val store = DatabaseProvider.get().store
        // The `as LoginRecord?` cast runs inside runCatching, so a result of another type fails
        // there and is reported like a store error. A null result leaves `record` null.
        record = store.transactionWithResult(LoginStoreQuery(key, store, 2), true) as LoginRecord?
    }.onFailure {
        // After reporting, the lambda still returns `record`, which is null whenever the block
        // failed.
        ErrorReporter.report(it)
    }
    record
}

/** Writes a login record; failures are reported and otherwise ignored. */
val saveLoginRecord = { record: LoginRecord ->
    runCatching {
        val store = DatabaseProvider.get().store
        /**
         * The transaction's result is discarded, and the lambda always returns Unit, so callers
         * cannot tell whether the write succeeded.
         */
        store.transaction(StoreAction(22, record), true)
    }.onFailure {
        ErrorReporter.report(it)
    }
    Unit
}

val sequenceIterator = { entry: ItemSequence -> entry.iterator() }

val iterableIterator = { items: Iterable<*> -> items.iterator() }

val isNullValue = { value: Any? -> value == null }

/**
 * Returns true for every event type except 2. For example, type 0 gives true and type 2 gives
 * false.
 */
val isNotType2 = { change: UpEvent -> change.type != 2 }

val noValueForIndex = { _: Int -> null }

val ignoreCanvas = { _: Canvas2 -> }

/** Restores a position from its two saved integers. */
val restoreScrollPosition = { values: List<Int> -> ScrollPosition(values[0], values[1]) }

val ignoreLayoutItem = { _: LayoutItem -> }

val defaultBuilderBlock: BuilderScope.() -> Unit = {}

val noOpBuilderBlock: BuilderScope.() -> Unit = {}

/**
 * Because the type is Nothing, it can be passed where any result is expected. It never returns and
 * always throws the failure built from the value.
 */
val rejectValue: (Any?) -> Nothing = { value -> throw Failures.unexpectedValue(value) }

/**
 * Each call builds a new EntryItem around the entry, with EntryOption.DEFAULT and a new
 * EntryCallback.
 */
val toEntryItem = { entry: Entry ->
    EntryItem(
        g0_2.k("toString(...)"),
        entry,
        EntryOption.DEFAULT,
        io.github.zentelin.krdb.internal.interop.x_2(4),
        EntryCallback(16),
    )
}

/**
 * true maps to COMMITTED, and false maps to SUPERSEDED.
 */
val commitStatus = { committed: Boolean ->
    if (committed) CredentialStatus.COMMITTED else CredentialStatus.SUPERSEDED
}

/**
 * Only the exact code 1312 gives DEVICE_LIMIT. Every other code, such as 0 or 500, maps to
 * VERIFIED.
 */
val verificationStatus = { code: Int ->
    if (code == 1312) CredentialStatus.DEVICE_LIMIT else CredentialStatus.VERIFIED
}

val loginResultHandler = { _: Boolean ->
    val flag = LoginActivity.stateFlag
}

val loginStateHandler = { _: Boolean ->
    val flag = LoginActivity.stateFlag
}

val ignoreFlag = { _: Boolean -> }

/** Blank text is padded to at least two spaces; other text gets two leading spaces. */
val twoSpaceIndent = { current: String ->
    if (TextChecks.isBlank(current)) {
        // For blank text, "" becomes "  " and " " becomes "  ", while three spaces stay unchanged.
        // Non-blank text such as "ab" becomes "  ab".
        if (current.length < 2) "  " else current
    } else "  $current"
}

/**
 * For example, position 5 with text "x" gives "position 5: 'x'".
 */
val positionDescription = { info: PositionInfo -> "position " + info.position + ": '" + info.text() + "'" }

val configureJson = { builder: JsonConfig -> Di.a(builder) }

/**
 * Logs the message as important under the fixed tag "SsoSignActivity".
 */
val ssoSignActivityLog = fun (message: String) { EventLogger.logImportant(message, "SsoSignActivity") }

val ssoInitialDataErrorToastShow = fun (result: SessionAuthResult?) {
    val flag = LoginEntryActivity.entryFlag
    // The first message appears only when the result is non-null and isSucceeded() returns true. A
    // null result shows the retry message.
    ToastUtils.showShortToast(if (result?.isSucceeded() == true) R.string.login_entry_history_removed else R.string.credential_storage_unavailable_retry)
}

val clearText = { _: String -> "" }

val ignoreEvent = { _: PendingEvent -> }

/**
 * Each call creates a new ImageView that scales its image to fill the view, cropping any overflow.
 */
val ssoV1LoginIconHandler = fun (context: Context): View { return ImageView(context).apply{ scaleType = ImageView.ScaleType.CENTER_CROP } }

/**
 * Offscreen compositing renders the layer into a separate buffer before it is drawn onto the
 * screen.
 */
val offscreenLayer: GraphicsLayerScope.() -> Unit = {
    compositingStrategy = CompositingStrategy.Offscreen
}
