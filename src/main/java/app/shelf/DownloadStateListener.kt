/*
 * Routes download events for an entity (waiting for network, wait or cancel, begin, progress,
 * pause, complete, error) to one UI target chosen by kind: 0 is a shelf adapter, 1 is the book
 * detail screen, and any other value is a read-list adapter. The target is cast again in every
 * callback, so a kind that does not match its target throws ClassCastException. For the two list
 * targets, each event becomes a DownloadOption payload on the row found for the entity. The detail
 * screen reacts only when the entity's zone equals the description of trialTask or downloadTask.
 * Shelf progress redraws are throttled through the adapter's lastProgress and lastUpdate maps,
 * keyed by zone.
 */
package app.shelf

import app.compat.AndroidUtils
import app.constants.DownloadState
import app.entity.BookInfo
import app.event.EnabledFlag
import app.store.BookDetailRunnable
import app.store.DownloadOption
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadListener
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import entity.store.serializers.LicenseType
import entity.store.serializers.Timestamp2
import kotlinx.coroutines.launch
import v9.Logger2
import org.greenrobot.eventbus.EventBus
import ui.toast.ToastUtils

/**
 * 下载进度监听器。
 *
 * 根据 [kind] 回调到不同的 UI Adapter / Activity：
 *  - 0 → ShelfBookAdapter（书架）
 *  - 1 → BookDetailActivity（书详情）
 *  - 2 → BookStoreAdapter（商城）: nothing builds it; its branches are in DownloadStateListenerPending
 *  - 其他 → ReadListAdapter（阅读列表）
 */
class DownloadStateListener(
    private val kind: Int,
    private val target: Any
) : DownloadListener {

    override fun onNetworkWaiting(entity: Timestamp2) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                // Dropping this zone's throttle entries makes the next progress event for it pass
                // the refresh check in onDownloadingProgress at once, because prev falls back to
                // Int.MIN_VALUE.
                lastProgress.remove(entity.zone); lastUpdate.remove(entity.zone)
                notifyItemPayloadChanged(indexOfBook(entity), DownloadOption(DownloadState.WAIT))
            }
            1 -> with(target as BookDetailActivity) {
                // A trial download that must wait for network is given up: the pending entity and
                // the task are cleared and the trial dialog is closed before the toast is shown.
                if (entity.zone == trialTask?.description) {
                    pendingTrialEntity = null; trialTask = null; dismissTrialDownloadingDialog(false)
                    ToastUtils.showShortToast(R.string.download_waiting_network)
                } else if (entity.zone == downloadTask?.description) {
                    // The main download keeps show type 1 but hides its progress bar and shows the
                    // waiting label.
                    buyButton.needShowProgress = false
                    buyButton.setCurrentShowType(1)
                    buyButton.setText(R.string.download_waiting_network)
                }
            }
            else -> with(target as ReadListAdapter) {
                val p = findPositionOf(entity)
                // A notify is sent only when the row at that position still holds a book whose
                // readerStyle fileId equals the zone, so a stale position cannot repaint another
                // book.
                if (p >= 0 && (items?.getOrNull(p) as BookInfo?)?.readerStyle?.fileId == entity.zone) {
                    notifyItemChanged(p, DownloadOption(DownloadState.WAIT))
                }
            }
        }
    }

    override fun onWait(entity: Timestamp2, isWait: Boolean) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                notifyItemPayloadChanged(
                    indexOfBook(entity),
                    DownloadOption(if (isWait) DownloadState.WAIT else DownloadState.CANCEL)
                )
            }
            1 -> with(target as BookDetailActivity) {
                // While a trial download is pending, main-download events leave the buy button
                // alone; the same pendingTrialEntity == null guard recurs in onPause, onBeginning
                // and onDownloadingProgress.
                if (entity.zone == downloadTask?.description && pendingTrialEntity == null) {
                    buyButton.needShowProgress = false
                    // isWait true shows the wait label; false shows the plain download label, the
                    // detail-screen counterpart of CANCEL in the list branches.
                    buyButton.setText(AndroidUtils.getAppString(if (isWait) R.string.wait_download else R.string.download))
                }
            }
            else -> with(target as ReadListAdapter) {
                notifyItemChanged(
                    findPositionOf(entity),
                    DownloadOption(if (isWait) DownloadState.WAIT else DownloadState.CANCEL)
                )
            }
        }
    }

    override fun onComplete(entity: Timestamp2) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                val pos = indexOfBook(entity)
                // A negative index means the book is no longer in the shelf list, so the selection
                // listener is dismissed instead of a row being updated.
                if (pos >= 0) {
                    notifyItemPayloadChanged(pos, DownloadOption(DownloadState.COMPLETE))
                } else {
                    selectionListener?.onDismiss()
                }
            }
            1 -> with(target as BookDetailActivity) {
                when {
                    entity.zone == trialTask?.description -> {
                        // trialTask is replaced by the file record the library finds for the
                        // completed zone, or null if there is none or the zone is null.
                        trialTask = entity.zone?.let { SdkInitializer.core().library.findFile(it) }
                        val trialEntity = pendingTrialEntity
                        // The pending entity is read and then cleared before the launch, so a
                        // repeated completion for the same zone finds null and only dismisses the
                        // dialog.
                        pendingTrialEntity = null
                        if (trialEntity != null) {
                            // The trial-licensed download for the entity's resourceId is looked
                            // up; if one exists, trialRead runs in detailScope with
                            // ErrorReporter2.errorCollector as context, otherwise the trial dialog
                            // is dismissed.
                            SdkInitializer.core().library
                                .findDownload(
                                    trialEntity.resourceId,
                                    LicenseType.TRIAL
                                )?.let { style ->
                                    detailScope.launch(ErrorReporter2.errorCollector) {
                                        trialRead(style, trialEntity)
                                    }
                                } ?: dismissTrialDownloadingDialog(false)
                        } else {
                            dismissTrialDownloadingDialog(false)
                        }
                        // EnabledFlag(false) is posted after a trial completion, as it is after a
                        // main-download completion and in the read-list branch.
                        EventBus.getDefault().post(EnabledFlag(false))
                    }
                    entity.zone == downloadTask?.description -> {
                        // On main-download completion the button switches to show type 2 with the
                        // read label.
                        downloadTask = entity.zone?.let { SdkInitializer.core().library.findFile(it) }
                        buyButton.setCurrentShowType(2)
                        buyButton.setText(R.string.read)
                        EventBus.getDefault().post(EnabledFlag(false))
                    }
                }
            }
            else -> with(target as ReadListAdapter){
                EventBus.getDefault().post(EnabledFlag(false))
                notifyItemChanged(findPositionOf(entity),
                    DownloadOption(DownloadState.COMPLETE))
            }
        }
    }

    override fun onError(entity: Timestamp2, errorDesc: String) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                notifyItemPayloadChanged(
                    indexOfBook(entity),
                    DownloadOption(DownloadState.ERROR)
                )
            }
            1 -> with(target as BookDetailActivity) {
                Logger2.log("下载错误")
                if (entity.zone == trialTask?.description) {
                    // Trial errors reset the trial state and show a toast; the downloadTask check
                    // below still runs for the same entity.
                    pendingTrialEntity = null; trialTask = null; dismissTrialDownloadingDialog(false)
                    ToastUtils.showShortToast(R.string.data_exception_prompt)
                }
                val info = downloadTask
                // The task description must equal the zone exactly, with case counting.
                if (info != null && info.description.equals(entity.zone, false)) {
                    // retryCount counts the remaining retries. At 0 or below, the error text is
                    // shown instead of scheduling another attempt.
                    if (retryCount < 1) {
                        buyButton.setText(R.string.download_error)
                    } else {
                        // 剩余重试次数内延迟 5 秒重新下载
                        try {
                            // Example: with retryCount 2, the first error schedules
                            // BookDetailRunnable(this, 3) 5000 ms later and leaves 1, the second
                            // leaves 0, and the third shows the error text; the count drops only
                            // if postDelayed did not throw.
                            mainHandler.postDelayed(
                                BookDetailRunnable(this, 3),
                                5000
                            )
                            retryCount--
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            else -> with(target as ReadListAdapter) {
                notifyItemChanged(
                    findPositionOf(entity),
                    DownloadOption(DownloadState.ERROR)
                )
            }
        }
    }

    override fun onPause(entity: Timestamp2) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                notifyItemPayloadChanged(
                    indexOfBook(entity),
                    DownloadOption(DownloadState.PAUSE)
                )
            }
            1 -> with(target as BookDetailActivity) {
                if (entity.zone == downloadTask?.description && pendingTrialEntity == null) {
                    buyButton.needShowProgress = true
                    buyButton.setCurrentShowType(1)
                    // The pause label is put in front of the button's current text, which keeps
                    // the last shown progress label visible, unless that text already begins with it.
                    val pauseLabel = AndroidUtils.getAppString(R.string.pause) + " "
                    val currentText = buyButton.getText().toString()
                    // Example: with a pause label "P " and current text "30%", the button reads "P
                    // 30%"; a second pause leaves it unchanged.
                    buyButton.setText(if (currentText.startsWith(pauseLabel)) currentText else pauseLabel + currentText)
                }
            }
            else -> with(target as ReadListAdapter) {
                notifyItemChanged(
                    findPositionOf(entity),
                    DownloadOption(DownloadState.PAUSE)
                )
            }
        }
    }

    override fun onBeginning(entity: Timestamp2) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                lastProgress.remove(entity.zone); lastUpdate.remove(entity.zone)
                notifyItemPayloadChanged(
                    indexOfBook(entity), DownloadOption(DownloadState.BEGIN)
                )
            }
            1 -> with(target as BookDetailActivity) {
                if (entity.zone == downloadTask?.description && pendingTrialEntity == null) {
                    buyButton.needShowProgress = true
                    // Redrawing here lets the progress display show before the first progress
                    // event arrives.
                    buyButton.invalidate()
                }
            }
            else -> with(target as ReadListAdapter) {
                notifyItemChanged(findPositionOf(entity), DownloadOption(DownloadState.BEGIN))
            }
        }
    }

    override fun onDownloadingProgress(entity: Timestamp2, downloadSize: Long, totalSize: Long) {
        when (kind) {
            0 -> with(target as ShelfBookAdapter) {
                val lastUpdateMap = lastUpdate
                val lastProgressMap = lastProgress
                val zone = entity.zone ?: return
                // Percent complete: a negative downloadSize counts as 0, and results above 99 are
                // capped at 99, so 512 of 1024 gives 50.0 and 1023 of 1024 gives 99.0; a total of
                // 0 or less gives null.
                val progress = totalSize.let { total ->
                    if (total > 0L) {
                        ((downloadSize.takeIf { it >= 0 } ?: 0L).toDouble() / totalSize * 100)
                            .let { if (it > 99.0) 99.0 else it }.toFloat()
                    } else {
                        null
                    }
                }
                // An unknown total becomes -1 and is stored like any other percentage.
                val safeProgress = progress?.toInt() ?: -1
                val prev = lastProgressMap[zone] ?: Int.MIN_VALUE
                val now = System.currentTimeMillis()
                val prevUpdate = lastUpdateMap[zone] ?: 0L
                // 进度变化足够大或距上次刷新足够久才刷新，避免频繁刷新列表
                if (safeProgress != prev &&
                    (prev < 0 || safeProgress - prev >= minProgressDelta || now - prevUpdate >= minIntervalMillis)
                ) {
                    // The maps are updated before the index lookup, so the throttle advances even
                    // when the book is not in the list.
                    lastProgressMap[zone] = safeProgress
                    lastUpdateMap[zone] = now
                    val pos = indexOfBook(entity)
                    if (pos >= 0) {
                        notifyItemPayloadChanged(
                            pos,
                            DownloadOption(
                                DownloadState.DOWNLOADING,
                                downloadSize,
                                totalSize
                            )
                        )
                    }
                }
            }
            1 -> with(target as BookDetailActivity) {
                if (entity.zone == downloadTask?.description && pendingTrialEntity == null) {
                    val progress = totalSize.let { total ->
                        if (total <= 0) {
                            null
                        } else {
                            ((downloadSize.takeIf { it >= 0 } ?: 0L).toDouble() / totalSize * 100)
                                .let { if (it > 99.0) 99.0 else it }.toFloat()
                        }
                    }
                    // With an unknown total, the bar is hidden and a downloading label is shown;
                    // otherwise the capped 0–99 float is passed to the button.
                    buyButton.needShowProgress = progress != null
                    buyButton.setCurrentShowType(1)
                    if (progress == null) {
                        buyButton.setText(R.string.downloading)
                    } else {
                        buyButton.setButtonProgress(progress)
                    }
                }
            }
            else -> with(target as ReadListAdapter) {
                // Read-list rows receive every progress event without throttling.
                notifyItemChanged(
                    findPositionOf(entity),
                    DownloadOption(DownloadState.DOWNLOADING, downloadSize, totalSize)
                )
            }
        }
    }
}
