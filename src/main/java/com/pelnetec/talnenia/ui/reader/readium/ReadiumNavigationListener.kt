/*
 * Handles reader callbacks for the Readium reader activity. A copy request puts the
 * activity-sanitized text on the clipboard. A locator change outside continuous-scroll mode does
 * several things in order: it traces the page turn through the activity's pageTurnTracker when
 * tracing is on, settles the custom selection, and updates position, progress and per-chapter page
 * counts. It then refreshes the UI and reconciles the TTS follow, settle, carry-over and landing
 * flags. The listener keeps no state beyond the activity reference; it reads and changes activity
 * fields and the TTS singleton in this fixed sequence.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.ui.read.ReaderEventListener
import app.dispatchers.AppDispatchers
import app.tts4.SdkInitializer
import diagnostics.TraceRegistry
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import v9.Logger2 as AppLogger
import direction.Locator
import app.player.PlayerState
import app.reader5.ReaderViewMode
import tts.TtsSingleton

/**
 * 阅读器事件回调：复制选中文本，以及分页模式下位置变化时更新阅读状态、选区、进度与 TTS 跟随。
 */
class ReadiumNavigationListener(
    val activity: ReadiumReaderActivity,
) : ReaderEventListener {

    override fun copyToClipboard(text: String) {
        // A null from prepareCopyText ends the copy, so neither the clipboard nor onTextCopied is
        // touched.
        val sanitized = activity.prepareCopyText(text) ?: return
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the sanitized text reaches the clipboard, never the raw argument, under a fixed
        // clip label.
        clipboard.setPrimaryClip(ClipData.newPlainText("talnenia", sanitized.text))
        activity.onTextCopied()
    }

    override fun onLocatorChanged(page: Int, pageCount: Int, locator: Locator) {
        // The page count goes to the navigator host in every view mode; all later work runs only
        // outside continuous scroll.
        activity.navigatorHost?.updatePageCount(locator, pageCount)
        if (activity.viewMode != ReaderViewMode.CONTINUOUS_SCROLL) {
            val resolvedHref = locator.href.toString()
            val tracer = TraceRegistry.tracer
            // With tracing disabled the tracker is never touched, so lastHref and lastPage reflect
            // only locator changes seen while tracing was on.
            if (tracer.config.enabled) {
                val hostView = activity.navigatorHost?.contentView()
                // 取宿主视图中心点下的可滚动页面视图，用于判断翻页后是否对齐页边界
                val pageView = if (hostView != null) {
                    // getLocationOnScreen fills loc with the view's screen x and y, and adding
                    // half the size gives the centre; a 1080-wide view at x=0 yields 540.
                    val loc = IntArray(2)
                    hostView.getLocationOnScreen(loc)
                    activity.findScrollableAt(
                        hostView,
                        hostView.width / 2f + loc[0].toFloat(),
                        hostView.height / 2f + loc[1].toFloat()
                    )
                } else null
                val tracker = activity.pageTurnTracker
                val now = SystemClock.uptimeMillis()
                // -1 and 0 stand for no page view and make atBoundaryX null below.
                val viewX = pageView?.scrollX ?: -1
                val viewW = pageView?.width ?: 0

                val lastHref = tracker.lastHref
                // newHref is true only when a previous href exists and differs, so
                // effectiveLastPage is -1 on the first change or a chapter switch, leaving
                // stepSign 0.
                val newHref = lastHref != null && lastHref != resolvedHref
                val effectiveLastPage = if (lastHref != null && !newHref) tracker.lastPage else -1
                // The tracker is updated before the event is built, so even a repeated
                // notification refreshes lastHref and lastPage.
                tracker.lastHref = resolvedHref
                tracker.lastPage = page

                // 同一 href 内页码未变的重复通知不记为翻页
                val forwardStepPt = if (lastHref != null && !newHref && effectiveLastPage == page) {
                    null
                } else {
                    val programmaticAt = tracker.programmaticAt
                    // A programmatic mark wins only if it is no older than the last gesture start:
                    // within 6000 ms it is PROGRAMMATIC, otherwise UNATTRIBUTED, with no fallback
                    // to a gesture. Failing that, a gesture still active or ended within 6000 ms
                    // claims the turn.
                    val source = if (programmaticAt != -1L && programmaticAt >= tracker.gestureStartAt) {
                        if (now - programmaticAt <= 6000L) TurnSource.PROGRAMMATIC else TurnSource.UNATTRIBUTED
                    } else if (tracker.gestureStartAt != -1L &&
                        (tracker.gestureActive || now - tracker.gestureEndAt <= 6000L)
                    ) {
                        TurnSource.GESTURE
                    } else {
                        TurnSource.UNATTRIBUTED
                    }
                    // Each attributed turn increments its source's counter, and this code never
                    // resets one, so distance counts turns of that source since an external reset;
                    // unattributed turns always count 1.
                    val distance = when (source) {
                        TurnSource.GESTURE -> {
                            tracker.gestureTurnCount += 1
                            tracker.gestureTurnCount
                        }
                        TurnSource.PROGRAMMATIC -> {
                            tracker.programmaticTurnCount += 1
                            tracker.programmaticTurnCount
                        }
                        TurnSource.UNATTRIBUTED -> 1
                    }
                    // stepSign is +1 forward, -1 backward and 0 for the same or an unknown
                    // previous page; page 4 to 5 gives 1.
                    val stepSign = if (effectiveLastPage >= 0) {
                        Integer.signum(page - effectiveLastPage)
                    } else {
                        0
                    }
                    // The first gesture turn fixes the direction that later turns of the same
                    // count sequence are compared with.
                    if (source == TurnSource.GESTURE && distance == 1) {
                        tracker.gestureDirection = stepSign
                    }
                    // 滚动偏移距页边界不超过 2px 视为对齐
                    val atBoundaryX: Boolean? = if (viewW > 0 && viewX >= 0) {
                        // offset is the scroll position within one page width. With viewW=1080,
                        // viewX=2161 gives offset 1 and min(1,1079)=1 <= 2, which is aligned,
                        // while viewX=1620 gives 540, which is misaligned.
                        val offset = viewX % viewW
                        java.lang.Math.min(offset, viewW - offset) <= 2
                    } else null
                    // DOUBLE_TURN takes precedence: a second or later gesture turn in the recorded
                    // direction. A null atBoundaryX never yields MISALIGNED.
                    val alignmentError = if (source == TurnSource.GESTURE && distance >= 2 &&
                        stepSign != 0 && stepSign == tracker.gestureDirection
                    ) {
                        TurnAlignment.DOUBLE_TURN
                    } else if (atBoundaryX == false) {
                        TurnAlignment.MISALIGNED
                    } else {
                        TurnAlignment.NONE
                    }

                    // -1 means no measurable delay: the gesture is still in progress or the turn
                    // had no attributed input.
                    val elapsedSinceInput = when (source) {
                        TurnSource.GESTURE -> if (tracker.gestureActive) -1L else now - tracker.gestureEndAt
                        TurnSource.PROGRAMMATIC -> now - tracker.programmaticAt
                        TurnSource.UNATTRIBUTED -> -1L
                    }

                    PageTurnEvent(
                        source = source,
                        fromPage = effectiveLastPage,
                        toPage = page,
                        totalPages = pageCount,
                        crossHref = newHref,
                        sessionId = tracker.sessionId,
                        gestureDistance = distance,
                        dtMs = elapsedSinceInput,
                        animationMs = tracker.animationMs,
                        teTiming = tracker.teTiming,
                        viewportX = viewX,
                        viewWidth = viewW,
                        atBoundaryX = atBoundaryX,
                        alignmentError = alignmentError
                    )
                }

                if (forwardStepPt != null) {
                    // The event text is built lazily inside the lambda, and the trace id uses
                    // navigationSeq before it is incremented below.
                    tracer.event(
                        "reader.paged.turn",
                        activity.traceId(activity.navigationSeq, "paged_turn")
                    ) { forwardStepPt.toString() }
                }
            }

            // 自定义选区：受控翻页保留并恢复选区，外部导航则清除
            val selection = activity.customSelection
            val selectionActive = selection.isActive
            // There are three outcomes: no selection changes nothing, a controlled turn keeps the
            // selection and captures its anchors, and any other navigation clears it.
            val outcome = if (!selectionActive) {
                SelectionNavigationOutcome(false, null)
            } else {
                val controlledTurn = selection.controlledTurnPending
                // The pending flag is consumed on every change while a selection is active, so one
                // controlled turn covers exactly one locator change.
                selection.controlledTurnPending = false
                if (controlledTurn) {
                    SelectionNavigationOutcome(false, selection.currentAnchors())
                } else {
                    SelectionNavigationOutcome(true, null)
                }
            }
            if (outcome.clearSelection) {
                AppLogger.info("ReadiumReaderActivity", "[readium.custom_selection] step=clear_on_external_navigation")
                activity.clearCustomSelection(false)
            } else if (selectionActive) {
                AppLogger.info("ReadiumReaderActivity", "[readium.custom_selection] step=location_from_controlled_turn")
            }
            // The UI refresh runs in all three cases, after any clearing and before the anchors
            // are restored.
            activity.refreshSelectionUi()
            val anchors = outcome.anchors
            if (anchors != null) {
                // The anchor pair captured before the refresh is reapplied after it.
                activity.restoreSelection(anchors.first, anchors.second)
            }

            // During a position restore the restore target is kept; any other landing counts as
            // user navigation and discards it.
            val resolvedOrigin = if (activity.restoringPosition) NavigationOrigin.RESTORE_LANDED else NavigationOrigin.USER_NAVIGATION
            when (resolvedOrigin) {
                NavigationOrigin.RESTORE_LANDED -> Unit
                NavigationOrigin.USER_NAVIGATION -> activity.restoreTarget = null
            }

            val previousHref = activity.currentHref
            val currentHref = locator.href.toString()
            activity.navigationSeq += 1L
            // chapterChanged is false for the first location (null or empty previous href) and
            // true only when the href actually differs.
            activity.chapterChanged = previousHref != null && previousHref.isNotEmpty() && previousHref != currentHref
            // rememberPosition runs while currentHref, currentPage and the related fields still
            // hold the previous values.
            activity.rememberPosition()
            activity.updateCurrentLocator(locator)
            activity.refreshProgress(true)
            activity.currentHref = currentHref
            activity.currentProgression = locator.locations.progression
            activity.currentPage = page
            activity.currentPageCount = pageCount
            // Saving is scheduled through progressSaver per href, with this locator captured in
            // the lambda.
            activity.progressSaver.schedule(currentHref) { activity.saveProgress(currentHref, locator) }
            activity.updatePageInfo()

            // 记录当前 href 的分页数，并在分页表完整时持久化分页指纹
            val activePublication = activity.publication
            // Counts are recorded only once the publication has a page-count table; a pageCount of
            // 0 is ignored.
            if (activePublication != null && pageCount > 0 && activity.pageCountsFor(activePublication) != null) {
                activity.ensurePageCounts(activePublication)
                val hrefIdx = activity.hrefIndex()
                val resolvedIndex = hrefIdx?.indexOf(currentHref)
                // Only a real change at an in-range chapter index goes on to persistence; an
                // unknown href (indexOf gives -1) fails the range check.
                if (resolvedIndex != null && resolvedIndex in activity.chapterPageCounts.indices &&
                    activity.chapterPageCounts[resolvedIndex] != pageCount
                ) {
                    activity.chapterPageCounts[resolvedIndex] = pageCount
                    // Both the table and layoutKey must be non-null here; a null throws
                    // IllegalArgumentException out of this callback.
                    val pg = activity.pageCountsFor(activePublication)
                        ?: throw IllegalArgumentException("Required value was null.")
                    val anchor = activity.layoutKey
                        ?: throw IllegalArgumentException("Required value was null.")
                    val encoded = run {
                        // No fingerprint is saved when the key is blank or contains the '|'
                        // separator, or when the table is empty or holds a negative count. For
                        // example, key k with counts [3,5] encodes as WDFP|2|k|3,5.
                        if (anchor.isBlank() || anchor.contains('|') || pg.isEmpty() || pg.any { it < 0 }) return@run null
                        "WDFP|2|$anchor|${pg.joinToString(",")}"
                    }
                    encoded?.let { enc ->
                        SdkInitializer.get().saveBookSetting(-2, activity.bookKey, enc)
                    }
                    // Listeners are notified of the changed counts even when no fingerprint was
                    // saved.
                    activity.onPageCountsChanged(activePublication, pg)
                }
            }
            activity.onHrefShown(currentHref)
            // A visit is recorded only when the navigator host has no pending jump.
            if (activity.navigatorHost?.pendingJump() == null) {
                activity.recordVisit(
                    "paged",
                    activity.chapterTitles.format(activity.chapterTitleFor(locator)),
                    activity.progressFor(locator),
                    currentHref
                )
            }
            activity.updateLocatorUi(locator)
            activity.refreshSearchHits(locator)
            activity.reinjectScripts()
            // Page marks refresh in a coroutine on the UI dispatcher and can finish after this
            // callback returns.
            activity.lifecycleScope.launch(AppDispatchers.ui) {
                activity.refreshPageMarks()
            }
            activity.onLocatorSettled(locator)
            activity.refreshFeatureHints()
            // The close flag is read before the TTS blocks below clear ttsSettlePending or
            // awaitingTtsLanding.
            val shouldCloseFloatingUi = activity.awaitingTtsLanding || activity.ttsSettlePending
            // UNDISPATCHED starts updateFloatingUi at once in this call, up to its first
            // suspension.
            activity.lifecycleScope.launch(AppDispatchers.ui, CoroutineStart.UNDISPATCHED) {
                activity.updateFloatingUi(shouldCloseFloatingUi)
            }

            // TTS 正在播放本书时，让朗读句子跟随到新页面
            if (!activity.awaitingTtsLanding) {
                // Following needs all of these: no pending TTS landing, an initialized controller
                // for this book in PLAYING or BUFFERING state, and a sentence index within range.
                if (TtsSingleton.isInitialized()) {
                    val if2 = TtsSingleton.controller()
                    if (if2.bookId == activity.bookId) {
                        val state = if2.playbackInfo.state
                        if ((state == PlayerState.PLAYING || state == PlayerState.BUFFERING) &&
                            if2.sentenceIndex() >= 0 && if2.sentenceCount() > if2.sentenceIndex()
                        ) {
                            activity.lifecycleScope.launch(AppDispatchers.ui) {
                                activity.followTtsSentence(if2)
                            }
                        }
                    }
                }
            }

            if (activity.ttsSettlePending) {
                // The settle flag is cleared unconditionally, so a settle is handled on only one
                // locator change even when the controller is missing or ineligible.
                activity.ttsSettlePending = false
                val if3 = if (TtsSingleton.isInitialized()) TtsSingleton.controller() else null
                if (if3 != null) {
                    val isSameBook = if3.bookId == activity.bookId
                    val playerStateAfterSettle = if3.playbackInfo.state
                    val sentenceIndex = if3.sentenceIndex()
                    val sentenceCount = if3.sentenceCount()
                    // Unlike the follow above, PAUSED also qualifies here. The pause and
                    // user-scroll flags are reset, and the sync is forced.
                    if (isSameBook &&
                        sentenceIndex >= 0 &&
                        sentenceCount > sentenceIndex &&
                        (playerStateAfterSettle == PlayerState.PLAYING ||
                            playerStateAfterSettle == PlayerState.BUFFERING ||
                            playerStateAfterSettle == PlayerState.PAUSED)
                    ) {
                        activity.setPendingTtsJump(null)
                        activity.ttsFollowPaused = false
                        activity.ttsUserScrolled = false
                        activity.syncTtsFollow(if3, force = true)
                        val chapter = if3.chapterIndex()
                        val sentence = if3.sentenceIndex()
                        AppLogger.info(
                            "ReadiumReaderActivity",
                            "[READER] TTS 原文恢复 settle 补跟随 chapter=$chapter sentence=[$sentence..${if3.sentenceCount()}]"
                        )
                    }
                }
            }
            activity.logReaderEvent("page_changed", locator.href.toString())

            // 翻到等待中的末页续播 href 时，重新让 TTS 跟随
            val pageChangedForPending = locator.href.toString()
            val pendingCarryOver = activity.ttsCarryOverHref
            // Carry-over is one-shot: reaching the pending href clears it whether or not following
            // resumes.
            if (pendingCarryOver != null && pageChangedForPending == pendingCarryOver) {
                val carryPlayer = if (TtsSingleton.isInitialized()) TtsSingleton.controller() else null
                if (carryPlayer == null) {
                    // Without a controller the pending carry-over is simply dropped.
                    activity.ttsCarryOverHref = null
                } else {
                    val followEnabled = activity.ttsFollowEnabled
                    val sameBook = carryPlayer.bookId == activity.bookId
                    val state = carryPlayer.playbackInfo.state
                    val sentenceIndex = carryPlayer.sentenceIndex()
                    val sentenceCount = carryPlayer.sentenceCount()
                    val suspended = activity.isFollowSuspended()
                    // LOADING is accepted here as well, but suspended or disabled following blocks
                    // the re-sync.
                    val matches = if (!suspended && followEnabled && sameBook &&
                        (state == PlayerState.PLAYING || state == PlayerState.BUFFERING ||
                            state == PlayerState.LOADING || state == PlayerState.PAUSED) &&
                        sentenceIndex >= 0 && sentenceCount > sentenceIndex
                    ) {
                        val pending = if (pendingCarryOver.isBlank()) null else pendingCarryOver
                        if (pending != null) {
                            val current = if (!pageChangedForPending.isBlank()) pageChangedForPending else null
                            if (current != null) pending == current else false
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                    activity.ttsCarryOverHref = null
                    if (matches) {
                        // A non-forced sync, unlike the settle path.
                        activity.syncTtsFollow(carryPlayer, false)
                        AppLogger.info(
                            "ReadiumReaderActivity",
                            "[READER] TTS finalPageCarryOver 回句首后重跑跟随 href=$pageChangedForPending"
                        )
                    }
                }
            }

            // 等待 TTS 跳转落地：到达目标 href 后取消超时并清除等待状态
            val href2 = locator.href.toString()
            val ttsPbPoll = activity.awaitingTtsLanding
            val resolvedLockHref = activity.ttsLandingHref
            // Blank hrefs never match, so a blank landing href cannot end the wait here.
            if (ttsPbPoll && resolvedLockHref != null &&
                (if (href2.isBlank()) null else href2) != null &&
                (if (resolvedLockHref.isBlank()) null else resolvedLockHref) != null &&
                resolvedLockHref == href2
            ) {
                // The pending timeout is cancelled before the waiting state is cleared.
                activity.handler.removeCallbacks(activity.ttsLandingTimeout)
                activity.awaitingTtsLanding = false
                activity.ttsLandingHref = null
            }
        }
    }
}
