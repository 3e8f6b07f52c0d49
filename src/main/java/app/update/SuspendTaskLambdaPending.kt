package app.update

import app.channel.ChannelHolder
import app.constants.ChargeSource
import app.constants.LanguageType
import app.dialog.CorrectionDialog
import app.dispatch.DispatchOrder
import app.drm.migration.DispatchingCollector
import app.talnenia.functions.DispatchingFunction0
import app.network2.CouponRequestBlock
import app.network2.VerificationCheckContinuation
import java.util.concurrent.CancellationException
import app.reader.file.FileReadBlock
import app.reader.file.FileResource
import app.shelf.FetchItemsBlock
import app.shelf.FetchItemsContinuation
import app.shelf.Realm
import app.shelf.ShelfRefreshBlock
import app.store.DialogDismissHandler
import app.support2.LoadNotifyStateLambda
import textselect.TextSelectMenu
import app.util9.AppUtil
import app.util9.NetworkEvent
import app.widget.RangeRow
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ActivityListener
import com.pelnetec.talnenia.ui.reader.readium.ReadiumSelectionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.image.SdkConfig
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer as SdkManager
import app.network2.RemoteFetcher
import app.request.ApiExecutor
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

/** Cases of SuspendTaskLambda that nothing in the app builds (only case 2 is built, by HomeMainActivity), moved out
 * unchanged: they need classes that exist nowhere (LoadNotifyStateLambda, TextSelectMenu, LanguageType, ChannelHolder,
 * FileReadBlock, RangeRow, app.shelf.Realm, ShelfRefreshBlock, FetchItemsContinuation/FetchItemsBlock) or members
 * of another shape (DownloadCallbacks.onNetworkEvent, DispatchOrder.source). The last block was the else branch. */
private class SuspendTaskLambdaPending(val receiver: Any?, val caseIndex: Int) {
        suspend fun invoke(scope: CoroutineScope): Any? {
                return when (caseIndex) {
                    3 -> {
                        (receiver as LoadNotifyStateLambda).invoke()
                        Unit
                    }

                    4 -> {
                        // The settle event is sent 3 seconds after launch. If the coroutine is
                        // cancelled during the wait, the event is never sent.
                        delay(3000L)
                        val downloader = receiver as DownloadCallbacks
                        downloader.onNetworkEvent(NetworkEvent.NETWORK_SETTLE)
                        Unit
                    }

                    5 -> {
                        val menu = receiver as TextSelectMenu
                        try {
                            val h1 = SdkManager.requireSdk().settingsApi
                            val s1 = AppUtil.getLanguageValue()
                            // The settings language is updated before the correction request is
                            // made.
                            h1.setLanguage(LanguageType.fromCode(s1))
                            val r1 = SdkManager.requireSdk().correctionApi
                            val type = ChargeSource.FROM_CORRECTION.type
                            // This runs before the remote call, and anything it throws lands in
                            // the catch below, which shows the retry toast.
                            r1.session.ensureValid()
                            val c3 = r1.remote
                            val b2 = c3.b as SdkConfig
                            val list = ApiExecutor.execute(
                                    b2,
                                    CouponRequestBlock(null, c3, type, 1),
                                    RemoteFetcher(b2, null, 18)
                            ) as List<*>?

                            val context = menu.context
                            val dialog = CorrectionDialog(context)
                            // The dialog is shown before its items are set. A null response leaves
                            // the list with null items.
                            dialog.show()

                            dialog.dataAdapter.setItems(
                                    if (list != null) ws.q_2.Z0(list) else null
                            )

                            val onBookNoteActionListener = menu.onBookNoteActionListener
                            dialog.correctionParams = if (onBookNoteActionListener != null) {
                                val activity =
                                        (menu.iGetSelectTextListener as ActivityListener).activity
                                var text = activity.selectedText
                                // Only selections longer than 10 characters get extra text
                                // appended. If that lookup throws, o2 stays empty and the text is
                                // unchanged.
                                if (text.length > 10) {
                                    val readerApi = SdkManager.requireDataManager()
                                    val resourceId = activity.resourceId
                                    var o2: Any? = ""
                                    val n = DispatchingFunction0(
                                            8, readerApi, resourceId
                                    )
                                    try {
                                        o2 = n.invoke()
                                    } catch (e3: Throwable) {
                                        ErrorReporter.reportError(e3)
                                    }
                                    text += o2 as String
                                }
                                (onBookNoteActionListener as ReadiumSelectionHandler).buildSelection(text)
                            } else {
                                // Without a note action listener, the dialog gets no correction
                                // params.
                                null
                            }

                            dialog.setOnDismissListener(DialogDismissHandler(7, menu))
                        } catch (e: Exception) {
                            ToastUtils.showShortToast(R.string.loading_failure_try_again)
                            ErrorReporter.reportError(e)
                        }
                        Unit
                    }

                    6 -> {
                        val a2 = (receiver as DispatchOrder).source
                        // Unlike most cases, this returns the awaited value instead of Unit.
                        a2.await()
                    }

                    7 -> {
                        val a2 = (receiver as ChannelHolder).request
                        a2.S()
                    }

                    8 -> {
                        val context = Dispatchers.IO
                        val block = FileReadBlock(receiver as FileResource, null, 0)
                        // The file read runs on the IO dispatcher, and this case suspends until it
                        // finishes.
                        withContext(context, block)
                        Unit
                    }

                    10 -> {
                        RangeRow.refreshRange(receiver as RangeRow)
                        Unit
                    }

                    12 -> {
                        val o0 = receiver as Realm
                        val h1 = o0.refreshBlock
                        val i = h1.loadItems()
                        val q0 = DispatchingCollector(16, o0)
                        i.collect(q0)
                        Unit
                    }

                    13 -> {
                        val p1 = receiver as ShelfRefreshBlock
                        p1.currentState()
                        val d = p1.events
                        // The current state is emitted as a snapshot.
                        val b = p1.currentState().snapshot()
                        d.emit(b)
                        Unit
                    }

                    else -> {
                        val r1 = receiver as FetchItemsContinuation
                        // The loading flag is posted before the fetch switches to the
                        // continuation's dispatcher.
                        r1.loading.post(true)
                        val e2 = r1.dispatcher
                        val n0 = FetchItemsBlock(r1, null, 2)
                        withContext(e2, n0)
                        Unit
                    }
                }
        }
}

/** Case 11 of SuspendTaskLambda (moved by H103): nothing builds SuspendTaskLambda with 11 (only 2, HomeMainActivity);
 * moved out unchanged: its VerificationCheckContinuation needs classes that exist nowhere (ktor internals g0_2,
 * app.ui2.UiUtils, app.http.RequestMethod, app.manager.SpeechTtsHolder). */
private class SuspendTaskLambdaPending2(val receiver: Any?, val caseIndex: Int) {
    suspend fun invoke(): Any? =
                when (caseIndex) {
                    11 -> {
                        try {
                            val verification = receiver as VerificationCheckContinuation
                            val a = verification.invoke()
                            // Success and failure are both returned as a Result rather than
                            // thrown. Cancellation is rethrown so it is never wrapped as a
                            // failure.
                            Result.success(a)
                        } catch (cce: CancellationException) {
                            throw cce
                        } catch (e: Exception) {
                            Result.failure<Any?>(e)
                        }
                    }

                    else -> throw IllegalStateException("Unexpected case $caseIndex")
                }
}
