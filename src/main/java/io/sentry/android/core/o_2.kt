/*
 * Packs many small deferred jobs into one Runnable: the integer code picks the job, and the second
 * field is the object that job acts on. run() casts that object to the type the chosen branch
 * expects, so a code paired with the wrong object fails with ClassCastException. The jobs include
 * recovering an interrupted session-replay segment from disk, unregistering a broadcast receiver
 * and clearing a breadcrumb queue, along with UI work such as restoring a list scroll position,
 * folding queued keyboard commands, stepping spring animations by one frame and reporting
 * semantics changes. The Runnable keeps no state of its own: each branch reads and writes fields
 * of its target, and codes 26 and 27 hand off to the private helpers a() and b(). Any code outside
 * 0 to 28 falls into the last branch, which fails pending token callbacks.
 */
package io.sentry.android.core

import accessibility.AccessibilityDelegate
import android.animation.ObjectAnimator
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import animation.FrameAnimationHandler
import animation.SpringAnimator
import auth.AuthErrorCode
import auth.AuthException
import auth.TokenRequest
import authcallback.TokenCallback
import collections.CollectionHelpers
import collections.EmptyItems
import collections.ListSorting
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.material.carousel.CarouselLayoutManager
import com.microsoft.clarity.g.G
import com.pelnetec.talnenia.base.SplashActivity
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import comparators.KindComparator
import contentcapture.ContentCaptureEvent
import contentcapture.ContentCaptureEventType
import contentcapture.ContentCaptureTracker
import emoji.FontMetadataLoader
import emojimeta.EmojiMetadata
import fileutil.FileHelpers
import filters.KindFileFilter
import fontfiles.FontFileUtils
import fragments.FragmentHelper
import hints.HintFactory
import io.sentry.SentryLevel
import io.sentry.android.replay.ReplayIntegration
import io.sentry.g3_2
import io.sentry.n5_2
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.lang.reflect.Field
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import keyboard.KeyboardController
import keyboard.KeyboardControllerHolder
import keystore.KeysMap
import keystore.MetaDataStore
import lazyinit.LazyValue
import metastore.MetaDataWriter
import org.readium.r2.navigator.R2WebView
import overlay.OverlayViewHolder
import panel.SlidingPanel
import readers.ReaderLines
import scroll.ScrollToPositionRunnable
import selection.ActionModeHost
import sequences.OnceSequence
import sheet.AnimatedSheet
import text.IntParser
import text.TextCharsets
import text.TextSplitter
import textinput.FrameCallbackAdapter
import textinput.TextInputCommand
import textinput.TextInputController
import ui.toast.ToastUtils
import transitions.SeekEndListener
import transitions.TransitionEvents
import typeface.TypefaceHelper
import usermeta.KeysMapHolder
import zoom.ZoomableView

/**
 * Runnable that runs one of several tasks, chosen by [a], on the object [b].
 */
class o_2(@JvmField val a: Int, @JvmField val b: Any?) : Runnable {

    /**
     * The secondary constructor selects task 1 and stores the watcher as the target; the
     * integration argument is not kept.
     */
    constructor(integration: f0_2, watcher: e0_2?) : this(1, watcher)

    /**
     * Persists the keys map only when its markable reference is marked. Under the holder lock, the
     * keys are copied while the map's own lock is held, and the mark is then cleared with the same
     * reference. The write happens after both locks are released. A second run with no new mark
     * therefore finds the flag clear, leaves keys null and writes nothing. The copy is wrapped
     * unmodifiable, so the writer sees a fixed snapshot even if the live map changes during the
     * write.
     */
    @Suppress("UNCHECKED_CAST")
    private fun a() {
        val holder = b as KeysMapHolder
        val pending = holder.pendingSerialization as AtomicReference<Any?>
        var keys: Map<*, *>? = null
        pending.set(null)
        synchronized(holder) {
            if ((holder.keysMap as AtomicMarkableReference<*>).isMarked) {
                val keysMap = (holder.keysMap as AtomicMarkableReference<*>).reference as KeysMap
                synchronized(keysMap) {
                    keys = Collections.unmodifiableMap(HashMap(keysMap.keys))
                }
                val markedRef = holder.keysMap as AtomicMarkableReference<KeysMap>
                markedRef.set(markedRef.reference as KeysMap, false)
            }
        }
        if (keys != null) {
            val writer = holder.writer as MetaDataWriter
            (writer.store as MetaDataStore).writeKeyData(writer.sessionId as String, keys, holder.isInternal)
        }
    }

    /**
     * Restores a saved scroll position once. The pending flag is cleared before anything else, so
     * the restore is not retried even when the layout manager is not a LinearLayoutManager or the
     * stored position is negative. A stored offset of -1 takes a two-step path, and any other
     * offset is applied in a single call. Example: position 20 with offset 35 places item 20 at 35
     * pixels from the start edge.
     */
    private fun b() {
        val activity = b as BookSearchActivity
        if (activity.pendingRestoreScroll) {
            activity.pendingRestoreScroll = false
            val layoutManager = activity.getResultList().layoutManager
            val manager: LinearLayoutManager?
            if (layoutManager is LinearLayoutManager) {
                manager = layoutManager
            } else {
                manager = null
            }
            if (manager != null) {
                val position = activity.restorePosition
                if (position >= 0) {
                    val offset = activity.restoreOffset
                    if (offset == -1) {
                        // The offset is computed once the list has been laid out at the position
                        val height = activity.getResultList().height
                        manager.scrollToPositionWithOffset(position, 0)
                        activity.getResultList().post(ScrollToPositionRunnable(manager, position, height))
                        return
                    }
                    manager.scrollToPositionWithOffset(position, offset)
                }
            }
        }
    }

    /**
     * Every branch returns right after its work, so no branch falls through, and the cast of b in
     * each branch is the only check that the target matches the code.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (a) {
            0 -> {
                (b as s).a(null, true)
                return
            }
            1 -> {
                // A null watcher is accepted here and simply skips the call, matching the nullable
                // constructor parameter.
                val watcher = b as e0_2?
                if (watcher != null) {
                    ProcessLifecycleOwner.i.f.b(watcher)
                }
                return
            }
            2 -> {
                val integration = b as SystemEventsBreadcrumbsIntegration
                // The value returned by integration.k.a() is closed on both paths. If setting the
                // fields throws, it is closed and any failure from close is attached as suppressed
                // before the original exception is rethrown, the same shape as try-with-resources.
                val token = integration.k.a()
                var receiver: f1_2? = null
                try {
                    integration.g = true
                    // The receiver is read and the field set to null while that value is held, so
                    // a later run finds null and calls unregisterReceiver no second time; the
                    // unregister itself happens only after close.
                    receiver = integration.b
                    integration.b = null
                } catch (e: Throwable) {
                    try {
                        token.close()
                    } catch (suppressed: Throwable) {
                        e.addSuppressed(suppressed)
                    }
                    throw e
                }
                token.close()
                if (receiver != null) {
                    integration.a.unregisterReceiver(receiver)
                }
                return
            }
            3 -> {
                (b as io.sentry.internal.modules.f_2).a()
                return
            }
            4 -> {
                // Recovers the last replay segment left on disk. The persisted replay id and its
                // ongoing segment file are read back and validated, then turned into a segment
                // holding the recorder config, frames and recorded events, which goes to the
                // capture call. Each exit path ends with a call to integration.w: it gets the
                // replay id after a capture attempt and the empty string otherwise.
                val integration = b as ReplayIntegration
                val scopeObserver = integration.options.findPersistingScopeObserver()
                // A missing scope observer or a missing replay.json value drops straight to the
                // final integration.w("") call.
                if (scopeObserver != null) {
                    val replayIdValue = scopeObserver.b(integration.options, "replay.json", String::class.java) as String?
                    if (replayIdValue != null) {
                        val replayId = io.sentry.protocol.t_2(replayIdValue)
                        // An id equal to t_2.b is not recovered and ends the task at once.
                        if (replayId == io.sentry.protocol.t_2.b) {
                            integration.w("")
                            return
                        }
                        val options = integration.options
                        val cacheDirPath = options.getCacheDirPath()
                        val replayCacheDir: File?
                        if (cacheDirPath != null && cacheDirPath.length != 0) {
                            val dirPath = options.getCacheDirPath()!!
                            // The directory name joins "replay_" with the id's string form; mkdirs
                            // leaves an existing directory as it is.
                            val dirName = "replay_" + replayId
                            replayCacheDir = File(dirPath, dirName)
                            replayCacheDir.mkdirs()
                        } else {
                            options.getLogger()
                                .log(SentryLevel.WARNING, "SentryOptions.cacheDirPath is not set, session replay is no-op")
                            replayCacheDir = null
                        }
                        val segmentFile = File(replayCacheDir, ".ongoing_segment")
                        val lastSegment: io.sentry.android.replay.e_2?
                        if (!segmentFile.exists()) {
                            options.getLogger().log(SentryLevel.DEBUG, "No ongoing segment found for replay: %s", replayId)
                            FileHelpers.deleteRecursively(replayCacheDir)
                            lastSegment = null
                        } else {
                            // The segment file holds one key=value pair per line
                            val map = LinkedHashMap<String, String>()
                            val charset = TextCharsets.DEFAULT
                            val stream = FileInputStream(segmentFile)
                            val reader = InputStreamReader(stream, charset)
                            val closeable: Closeable = BufferedReader(reader, 8192)
                            try {
                                val lines = ReaderLines(0, closeable)
                                val iterator = OnceSequence(lines).iterator()
                                while (iterator.hasNext()) {
                                    val line = iterator.next() as String
                                    // Each line is split at "=", with the first part as the key
                                    // and the second as the value; a later line with the same key
                                    // overwrites the earlier one in the map.
                                    val parts = TextSplitter.split(line, arrayOf("="), 2, 2)
                                    map.put(parts.get(0) as String, parts.get(1) as String)
                                }
                            } catch (e: Throwable) {
                                // On failure g5_2.g receives the reader and the exception before
                                // the exception is rethrown out of run; on success the reader is
                                // closed directly after the loop.
                                try {
                                    throw e
                                } finally {
                                    g5_2.g(closeable, e)
                                }
                            }
                            closeable.close()
                            // Each numeric field is null when its key is absent or when
                            // IntParser.parseIntOrNull returns null, and any such null fails the
                            // validity check below.
                            val heightValue = map.get("config.height")
                            val height: Int?
                            if (heightValue != null) {
                                height = IntParser.parseIntOrNull(heightValue)
                            } else {
                                height = null
                            }
                            val widthValue = map.get("config.width")
                            val width: Int?
                            if (widthValue != null) {
                                width = IntParser.parseIntOrNull(widthValue)
                            } else {
                                width = null
                            }
                            val frameRateValue = map.get("config.frame-rate")
                            val frameRate: Int?
                            if (frameRateValue != null) {
                                frameRate = IntParser.parseIntOrNull(frameRateValue)
                            } else {
                                frameRate = null
                            }
                            val bitRateValue = map.get("config.bit-rate")
                            val bitRate: Int?
                            if (bitRateValue != null) {
                                bitRate = IntParser.parseIntOrNull(bitRateValue)
                            } else {
                                bitRate = null
                            }
                            val segmentIdValue = map.get("segment.id")
                            val segmentId: Int?
                            if (segmentIdValue != null) {
                                segmentId = IntParser.parseIntOrNull(segmentIdValue)
                            } else {
                                segmentId = null
                            }
                            var date: Date? = null
                            try {
                                val timestamp = map.get("segment.timestamp")
                                date = io.sentry.config.ValueBase.u(timestamp ?: "")
                            } catch (e: Throwable) {
                                // An unreadable timestamp marks the segment as invalid below
                            }
                            var replayType: n5_2? = null
                            try {
                                val typeName = map.get("replay.type")
                                replayType = n5_2.valueOf(typeName ?: "")
                            } catch (e: Throwable) {
                                // An unknown replay type marks the segment as invalid below
                            }
                            // A segment is kept only when all five numbers parsed, the segment id
                            // is not -1, and both the timestamp and the replay type were read;
                            // anything else deletes the replay directory.
                            if (height != null && width != null && frameRate != null && bitRate != null &&
                                segmentId != null &&
                                (segmentId != -1 && date != null && replayType != null)
                            ) {
                                // Width is passed before height and is read back later as
                                // config.a, with height as config.b.
                                val recorderConfig = io.sentry.android.replay.s(
                                    width,
                                    height, 1.0f, 1.0f, frameRate, bitRate
                                )
                                val cache = io.sentry.android.replay.i_2(options, replayId)
                                val frames = cache.h
                                // The listing runs with a KindFileFilter built around the cache,
                                // and the list checked next is cache.h; a null frame directory
                                // skips the listing.
                                val frameDir = cache.i()
                                if (frameDir != null) {
                                    frameDir.listFiles(KindFileFilter(2, cache))
                                }
                                // With no frames there is nothing to replay, so the directory is
                                // deleted as in the invalid-values case.
                                if (frames.isEmpty()) {
                                    options.getLogger()
                                        .log(SentryLevel.DEBUG, "No frames found for replay: %s, deleting the replay", replayId)
                                    FileHelpers.deleteRecursively(replayCacheDir)
                                    lastSegment = null
                                } else {
                                    if (frames.size > 1) {
                                        // The sort happens before the first and last frames are
                                        // taken, so both the start date of buffered replays and
                                        // the duration depend on this order.
                                        ListSorting.sortWith(frames, KindComparator(13))
                                    }
                                    val sessionType = n5_2.SESSION
                                    // Only SESSION replays keep the stored segment id and
                                    // timestamp; any other type restarts numbering at 0 and takes
                                    // its date from the first frame's b value instead.
                                    val segment = if (replayType == sessionType) segmentId else 0
                                    if (replayType != sessionType) {
                                        // Buffered replays start at the first frame
                                        date = io.sentry.config.ValueBase.t(
                                            (CollectionHelpers.first(frames) as io.sentry.android.replay.j_2).b
                                        )
                                    }
                                    // Duration spans from the start date to the last frame's b
                                    // value plus one frame interval, in whole milliseconds.
                                    // Example: start 10000, last frame 14000 and frame rate 2 give
                                    // 14000 - 10000 + 500 = 4500. Because 1000 / frameRate is
                                    // integer division, 3 fps adds 333.
                                    val duration = (CollectionHelpers.last(frames) as io.sentry.android.replay.j_2).b -
                                        date!!.time + 1000 / frameRate
                                    val recording = map.get("replay.recording")
                                    var events: Iterable<*>?
                                    if (recording != null) {
                                        val recordingReader = StringReader(recording)
                                        val replayRecording = options.getSerializer().deserialize(recordingReader, g3_2::class.java)
                                        if (replayRecording?.b != null) {
                                            val payload = replayRecording.b!!
                                            events = LinkedList(payload)
                                        } else {
                                            events = null
                                        }
                                        if (events == null) {
                                            events = EmptyItems.INSTANCE
                                        }
                                    } else {
                                        events = EmptyItems.INSTANCE
                                    }
                                    // The screen-at-start key may be absent, in which case null is
                                    // stored in the segment.
                                    val screenAtStart = map.get("replay.screen-at-start")
                                    val sortedEvents = CollectionHelpers.sortedWith(events, KindComparator(14))
                                    lastSegment = io.sentry.android.replay.e_2(
                                        recorderConfig, cache, date, segment, duration,
                                        replayType, screenAtStart, sortedEvents
                                    )
                                }
                            } else {
                                options.getLogger()
                                    .log(
                                        SentryLevel.DEBUG,
                                        "Incorrect segment values found for replay: %s, deleting the replay",
                                        replayId
                                    )
                                FileHelpers.deleteRecursively(replayCacheDir)
                                lastSegment = null
                            }
                        }
                        // Every failed step above arrives here with a null segment and ends with
                        // the empty string.
                        if (lastSegment == null) {
                            integration.w("")
                            return
                        }
                        // The breadcrumbs.json value is used only when it is a List; anything else
                        // passes null on to the capture call.
                        val breadcrumbsValue = scopeObserver.b(integration.options, "breadcrumbs.json", List::class.java)
                        val breadcrumbs = breadcrumbsValue as? List<*>
                        val hub = integration.d
                        val captureOptions = integration.options
                        val segmentDuration = lastSegment.e
                        val segmentTimestamp = lastSegment.c
                        val lastSegmentId = lastSegment.d
                        val config = lastSegment.a
                        val recordingHeight = config.b
                        val recordingWidth = config.a
                        val recordingFrameRate = config.e
                        val recordingBitRate = config.f
                        val segmentCache = lastSegment.b
                        val segmentReplayType = lastSegment.f
                        val segmentScreen = lastSegment.g
                        val segmentEvents = lastSegment.h_3
                        // The segment's fields are unpacked and passed along with a fresh
                        // LinkedList copy of its events, so the capture call works on its own list
                        // rather than the one held by the segment.
                        val result = io.sentry.android.replay.capture.j_2.a(
                            hub, captureOptions,
                            segmentDuration, segmentTimestamp, replayId, lastSegmentId, recordingHeight, recordingWidth,
                            segmentReplayType, segmentCache, recordingFrameRate, recordingBitRate, segmentScreen,
                            breadcrumbs, LinkedList(segmentEvents)
                        )
                        // Only a result of type capture.k_2 is sent: a hint is built around a new
                        // replay.k_2, its g is set from result.b, and the event goes to
                        // integration.d.s. With integration.d null nothing is sent, yet the task
                        // still ends with the replay id.
                        if (result is io.sentry.android.replay.capture.k_2) {
                            val hint = HintFactory.create(io.sentry.android.replay.k_2())
                            val captureHub = integration.d
                            if (captureHub != null) {
                                val event = result.a
                                hint.g = result.b
                                captureHub.s(event, hint)
                            }
                        }
                        integration.w(replayIdValue)
                        return
                    }
                }
                integration.w("")
                return
            }
            5 -> {
                val spy = b as io.sentry.android.replay.p_2
                // Runs only while spy.a reads false. The window manager object and its views field
                // both come from LazyValue instances, and a null in either skips the swap.
                if (!spy.a.get()) {
                    val callback = androidx.fragment.app.r(12, spy)
                    try {
                        val windowManager = (io.sentry.android.replay.v_2.b as LazyValue).value
                        if (windowManager != null) {
                            val viewsField = (io.sentry.android.replay.v_2.c as LazyValue).value as Field?
                            if (viewsField != null) {
                                // The current list is read through reflection, and the field is
                                // set to whatever callback.invoke returns for it. Any exception,
                                // including a failed cast or an access error, is logged under the
                                // WindowManagerSpy tag instead of leaving run.
                                val views = viewsField.get(windowManager) as ArrayList<View>
                                viewsField.set(windowManager, callback.invoke(views))
                            }
                        }
                    } catch (e: Throwable) {
                        Log.w("WindowManagerSpy", e)
                    }
                }
                return
            }
            6 -> {
                val observer = b as io.sentry.cache.e_2
                // Only IOException is caught and logged at ERROR; any other exception from
                // clearing propagates out of run.
                try {
                    (observer.b.a() as io.sentry.cache.tape.d_2).clear()
                } catch (e: IOException) {
                    observer.a.getLogger().log(SentryLevel.ERROR, "Failed to clear breadcrumbs from file queue", e)
                }
                return
            }
            7 -> {
                val logger = b as io.sentry.logger.c_2
                // Passes the shutdown timeout from logger.a, in milliseconds, to logger.d.h.
                logger.d.h(logger.a.getShutdownTimeoutMillis())
                return
            }
            8 -> {
                val activity = b as AccountSecurityActivity
                activity.loadAccountInfo()
                return
            }
            9 -> {
                (b as InternetSpeedUpActivity).serverAdapter.notifyDataSetChanged()
                return
            }
            10 -> {
                val activity = b as BookNoteDetailActivity
                // An intent without a "step" extra reads 0 and skips the click; in both cases the
                // scroll view then returns to the top.
                if (activity.intent.getIntExtra("step", 0) == 1) {
                    activity.recyclerBinButton.performClick()
                }
                activity.scrollView.scrollTo(0, 0)
                return
            }
            11 -> {
                val fragment = b as androidx.fragment.app.p0_2
                FragmentHelper.applyState(fragment, true)
                return
            }
            12 -> {
                val panel = b as SlidingPanel
                // The panel view starts shifted down by its own height and animates to 0 over 300
                // ms. The height is read when this runs, so a view that has not been laid out yet
                // has height 0 and does not visibly move.
                val animator = ObjectAnimator.ofFloat(
                    panel.getPanelView(), "translationY",
                    panel.getPanelView().height.toFloat(), 0.0f
                )
                animator.setDuration(300L)
                animator.addListener(androidx.appcompat.widget.d_2(5, panel))
                animator.start()
                return
            }
            13 -> {
                val controller = b as TextInputController
                val inputManager = controller.inputMethodManager
                // pendingRunnable is cleared at the start, before the early return below, and the
                // queue is emptied on both paths.
                controller.pendingRunnable = null
                val commandQueue = controller.commandQueue
                val view = controller.view
                // Queued commands are kept when this view has focus, when nothing has focus, or
                // when the focused view is not a text editor.
                if (!view.isFocused) {
                    // Another text editor holds focus, so the queued commands are dropped
                    val focused = view.rootView.findFocus()
                    if (focused != null && focused.onCheckIsTextEditor()) {
                        commandQueue.clear()
                        return
                    }
                }
                val commands = commandQueue.content
                val count = commandQueue.size
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                // StartInput and StopInput set both flags, and a later Show or Hide overrides the
                // keyboard flag unless input was stopped. Example: [StartInput, HideKeyboard]
                // gives a restart then a hide. [StopInput, ShowKeyboard] ignores the show and
                // gives a hide then a restart. [ShowKeyboard] alone shows the keyboard without a
                // restart.
                for (i in 0 until count) {
                    val command = commands[i] as TextInputCommand
                    when (command) {
                        TextInputCommand.StartInput -> {
                            startInput = true
                            showKeyboard = startInput
                        }
                        TextInputCommand.StopInput -> {
                            startInput = false
                            showKeyboard = startInput
                        }
                        TextInputCommand.ShowKeyboard, TextInputCommand.HideKeyboard -> {
                            if (startInput != false) {
                                showKeyboard = command == TextInputCommand.ShowKeyboard
                            }
                        }
                    }
                }
                commandQueue.clear()
                // When input starts, the restart comes before the keyboard change; when it stops,
                // the restart comes after it.
                if (startInput == true) {
                    ((inputManager.c as LazyValue).value as InputMethodManager).restartInput(inputManager.b as View)
                }
                if (showKeyboard != null) {
                    if (showKeyboard) {
                        ((inputManager.d as KeyboardControllerHolder).controller as KeyboardController).show()
                    } else {
                        ((inputManager.d as KeyboardControllerHolder).controller as KeyboardController).hide()
                    }
                }
                if (startInput == false) {
                    ((inputManager.c as LazyValue).value as InputMethodManager).restartInput(inputManager.b as View)
                }
                return
            }
            14 -> {
                (b as CarouselLayoutManager).requestLayout()
                return
            }
            15 -> {
                ToastUtils.showShortText(b as String)
                return
            }
            16 -> {
                val activity = b as SplashActivity
                // splashDone is set before initDone is read, and goNext(true) runs here only when
                // initDone is already true.
                activity.splashDone = true
                if (activity.initDone) {
                    activity.goNext(true)
                }
                return
            }
            17 -> {
                val sheet = b as AnimatedSheet
                // Background and content are each optional and animated independently: the
                // background fades in over 200 ms, and the content slides from its own height to 0
                // over 300 ms with deceleration.
                val background = sheet.backgroundView
                if (background != null) {
                    val animator = ObjectAnimator.ofFloat(background, "alpha", 0.0f, 1.0f)
                    animator.setDuration(200L)
                    animator.start()
                }
                val content = sheet.contentView
                if (content != null) {
                    content.translationY = content.height.toFloat()
                    val animator = ObjectAnimator.ofFloat(
                        content, "translationY",
                        content.height.toFloat(), 0.0f
                    )
                    animator.setDuration(300L)
                    animator.setInterpolator(DecelerateInterpolator())
                    animator.start()
                }
                return
            }
            18 -> {
                val view = b as ZoomableView
                // Zoom is applied only when the scale and both focus coordinates are all set;
                // nothing here clears them afterwards.
                val scale = view.pendingScale
                if (scale != null) {
                    val focusX = view.pendingFocusX
                    if (focusX != null) {
                        val focusY = view.pendingFocusY
                        if (focusY != null) {
                            view.applyZoom(scale, focusX, focusY)
                        }
                    }
                }
                return
            }
            19 -> {
                val actionMode = (b as ActionModeHost).actionMode
                if (actionMode != null) {
                    actionMode.finish()
                }
                return
            }
            20 -> {
                // Steps every registered spring animator by one frame, using the callback list of
                // the handler found through b's frameDispatcher. Finished animators are set to
                // null rather than removed during the loop, so the running index stays valid, and
                // the list is compacted afterwards.
                val handler = (b as FrameAnimationHandler).frameDispatcher.handler as FrameAnimationHandler
                // frameTime feeds each animator's elapsed time, while currentTime decides delayed
                // starts; both come from uptimeMillis.
                val frameTime = SystemClock.uptimeMillis()
                val callbacks = handler.callbacks
                val currentTime = SystemClock.uptimeMillis()
                var index = 0
                while (index < callbacks.size) {
                    val animator = callbacks.get(index) as SpringAnimator?
                    index++
                    if (animator != null) {
                        val delayedStartTimes = handler.delayedStartTimes
                        val startTime = delayedStartTimes.get(animator) as Long?
                        if (startTime != null) {
                            // Delayed animations start once their start time has passed
                            if (startTime >= currentTime) {
                                continue
                            }
                            delayedStartTimes.remove(animator)
                        }
                        val lastTime = animator.lastFrameTime
                        // A lastFrameTime of 0 marks the first frame, which only records the time
                        // and applies the current value without a spring step.
                        if (lastTime == 0L) {
                            animator.lastFrameTime = frameTime
                            animator.setValue(animator.value)
                        } else {
                            animator.lastFrameTime = frameTime
                            val durationScale = SpringAnimator.getHandler().durationScale
                            // Elapsed time is divided by the duration scale, and a scale of 0
                            // substitutes 2147483647 ms. Example: 16 ms with a scale of 0.5 gives
                            // a 32 ms step.
                            val deltaTime = if (durationScale == 0.0f) 2147483647L else ((frameTime - lastTime) / durationScale).toLong()
                            val finished: Boolean
                            // An end request jumps straight to the final position after adopting
                            // any pending one; Float.MAX_VALUE serves as the marker for no pending
                            // position.
                            if (animator.endRequested) {
                                val pending = animator.pendingPosition
                                if (pending != Float.MAX_VALUE) {
                                    animator.spring.finalPosition = pending.toDouble()
                                    animator.pendingPosition = Float.MAX_VALUE
                                }
                                animator.value = animator.spring.finalPosition.toFloat()
                                animator.velocity = 0.0f
                                animator.endRequested = false
                                finished = true
                            } else {
                                if (animator.pendingPosition != Float.MAX_VALUE) {
                                    // Run half the step towards the old target, then half towards the new one
                                    val spring = animator.spring
                                    val value = animator.value.toDouble()
                                    val velocity = animator.velocity
                                    // Because halfDelta uses integer division, an odd deltaTime
                                    // loses a millisecond: 17 becomes two steps of 8.
                                    val halfDelta = deltaTime / 2L
                                    val midState = spring.update(value, velocity, halfDelta)
                                    val newSpring = animator.spring
                                    newSpring.finalPosition = animator.pendingPosition.toDouble()
                                    animator.pendingPosition = Float.MAX_VALUE
                                    val endState = newSpring.update(midState.value.toDouble(), midState.velocity, halfDelta)
                                    animator.value = endState.value
                                    animator.velocity = endState.velocity
                                } else {
                                    val state = animator.spring.update(animator.value.toDouble(), animator.velocity, deltaTime)
                                    animator.value = state.value
                                    animator.velocity = state.velocity
                                }
                                // The value is clamped to the minValue..maxValue range before the
                                // rest check, so the check sees the clamped position.
                                animator.value = Math.max(animator.value, animator.minValue)
                                animator.value = Math.min(animator.value, animator.maxValue)
                                val position = animator.value
                                val velocity = animator.velocity
                                val spring = animator.spring
                                // The animator settles only when both the velocity and the
                                // distance to the final position are under their thresholds; it
                                // then snaps exactly to the final position with zero velocity.
                                if (!(Math.abs(velocity) < spring.velocityThreshold) ||
                                    !(Math.abs(position - spring.finalPosition.toFloat()) < spring.valueThreshold)
                                ) {
                                    finished = false
                                } else {
                                    animator.value = animator.spring.finalPosition.toFloat()
                                    animator.velocity = 0.0f
                                    finished = true
                                }
                            }
                            // Clamping is repeated after either path, including the end-request
                            // path, before setValue publishes the value.
                            animator.value = Math.min(animator.value, animator.maxValue)
                            animator.value = Math.max(animator.value, animator.minValue)
                            animator.setValue(animator.value)
                            // Finishing marks the animator not running and drops any delayed-start
                            // entry. It nulls its slot in SpringAnimator.getHandler()'s list and
                            // sets listDirty, and it resets lastFrameTime to 0, so a restart is
                            // treated as a first frame.
                            if (finished) {
                                val endListeners = animator.endListeners
                                animator.running = false
                                val animationHandler = SpringAnimator.getHandler()
                                animationHandler.delayedStartTimes.remove(animator)
                                val handlerCallbacks = animationHandler.callbacks
                                val callbackIndex = handlerCallbacks.indexOf(animator)
                                if (callbackIndex >= 0) {
                                    handlerCallbacks.set(callbackIndex, null)
                                    animationHandler.listDirty = true
                                }
                                animator.lastFrameTime = 0L
                                animator.startValueIsSet = false
                                var listenerIndex = 0
                                // End listeners are visited by index with null entries skipped;
                                // nulls are removed only after the loop, back to front, so
                                // removals never shift an unvisited index.
                                while (listenerIndex < endListeners.size) {
                                    if (endListeners.get(listenerIndex) != null) {
                                        val listener = endListeners.get(listenerIndex) as SeekEndListener
                                        val progress = animator.value
                                        val seekController = listener.controller
                                        val endEvent = TransitionEvents.END
                                        val transition = seekController.transition
                                        // A final value below 1.0f means the seek ended early. The
                                        // transition is set to its total duration, the reset
                                        // runnable runs, running animators are cleared, and the
                                        // detached clonedFrom receives END with true. At 1.0f or
                                        // above, the transition itself receives END with false.
                                        if (progress < 1.0f) {
                                            val totalDuration = transition.totalDuration
                                            val child = transition.getChild(0)
                                            val clonedFrom = child.clonedFrom
                                            // clonedFrom is detached from the child before the
                                            // play time changes, and notified only after the
                                            // cleanup.
                                            child.clonedFrom = null
                                            transition.setPlayTime(-1L, seekController.currentPlayTime)
                                            transition.setPlayTime(totalDuration, -1L)
                                            seekController.currentPlayTime = totalDuration
                                            val resetRunnable = seekController.resetRunnable
                                            if (resetRunnable != null) {
                                                resetRunnable.run()
                                            }
                                            transition.runningAnimators.clear()
                                            if (clonedFrom != null) {
                                                clonedFrom.notifyListeners(clonedFrom, endEvent, true)
                                            }
                                        } else {
                                            transition.notifyListeners(transition, endEvent, false)
                                        }
                                    }
                                    listenerIndex++
                                }
                                for (i in endListeners.size - 1 downTo 0) {
                                    if (endListeners.get(i) == null) {
                                        endListeners.removeAt(i)
                                    }
                                }
                            }
                        }
                    }
                }
                // Back-to-front removal drops the nulled slots. An empty list on API 33 or higher
                // also unregisters the scale listener.
                if (handler.listDirty) {
                    for (i in callbacks.size - 1 downTo 0) {
                        if (callbacks.get(i) == null) {
                            callbacks.removeAt(i)
                        }
                    }
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        handler.scaleListener.unregister()
                    }
                    handler.listDirty = false
                }
                // Another frame callback is posted only while animators remain, so the frame loop
                // stops by itself once every animator has finished or been removed.
                if (callbacks.size > 0) {
                    val scheduler = handler.frameScheduler
                    val frameRunnable = handler.frameRunnable
                    (scheduler.choreographer as Choreographer).postFrameCallback(FrameCallbackAdapter(frameRunnable, 1))
                }
                return
            }
            21 -> {
                R2WebView.h(b as R2WebView)
                return
            }
            22 -> {
                val delegate = b as AccessibilityDelegate
                // Layout is brought up to date inside its own trace section before semantics are
                // compared, and each section is closed in finally even when its step throws.
                Trace.beginSection("measureAndLayout")
                try {
                    delegate.view.t(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    delegate.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is reset only after both steps return normally.
                delegate.checkingForSemanticsChanges = false
                return
            }
            23 -> {
                val loader = b as FontMetadataLoader
                // With no callback set, the font fetch is skipped entirely.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any non-zero result code becomes a RuntimeException carrying the code, which
                    // the catch below delivers to callback.Y. Example: code 1 yields "fetchFonts
                    // result is not OK. (1)".
                    if (resultCode != 0) {
                        val message = "fetchFonts result is not OK. (" + resultCode + ")"
                        throw RuntimeException(message)
                    }
                    // The outer trace section wraps typeface creation, the memory-mapped font file
                    // and metadata parsing; a null buffer or typeface throws before any parsing.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val metadata = try {
                        val context = loader.context
                        val fonts = arrayOf(fontInfo)
                        l4_2.d("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceHelper.impl.createFromFontInfo(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = FontFileUtils.mmap(loader.context, fontInfo.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            val metadataList = b4_2.z(buffer)
                            EmojiMetadata(typeface, metadataList)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, so a callback cleared while
                    // loading receives nothing; cleanUp runs after delivery on both success and
                    // failure.
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        if (callback != null) {
                            callback.Z(metadata)
                        }
                    }
                    loader.cleanUp()
                    return
                } catch (e: Throwable) {
                    // Every failure above, including a parse error or the result-code exception,
                    // is handed to callback.Y when a callback is still set.
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        if (callback != null) {
                            callback.Y(e)
                        }
                    }
                    loader.cleanUp()
                    return
                }
            }
            24 -> {
                val tracker = b as ContentCaptureTracker
                // Nothing runs unless the tracker is enabled. Otherwise ids from the previous
                // snapshot that are missing from the current nodes produce VIEW_DISAPPEAR events,
                // appear events are sent for the new tree, and the snapshot is then replaced.
                val enabled = tracker.isEnabled()
                val view = tracker.view
                if (enabled) {
                    Trace.beginSection("ContentCapture:changeChecker")
                    try {
                        view.t(true)
                        // Walk the packed id set and report ids that are no longer on screen
                        val previousIds = tracker.previousIds
                        val elements = previousIds.elements
                        val metadata = previousIds.metadata
                        // metadata holds one 64-bit word of eight control bytes per group, and
                        // lastIndex is its size minus 2; a size below 2 skips the scan.
                        val lastIndex = metadata.size - 2
                        if (lastIndex >= 0) {
                            var groupIndex = 0
                            while (true) {
                                var word = metadata[groupIndex]
                                // A group is skipped when each of its eight bytes has the high bit
                                // set and the low bit clear. Shifting the inverted word left by 7
                                // moves each byte's inverted low bit into that byte's high-bit
                                // position. For example, a word whose bytes are all 0x80 yields
                                // exactly the mask and is skipped.
                                if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // The slot count is 8 for each group before lastIndex and 7
                                    // for lastIndex itself. Below lastIndex the inverted
                                    // difference is non-negative and ushr 31 gives 0; at equality
                                    // it is -1 and gives 1. Example: metadata of size 3 scans 8
                                    // slots in group 0 and 7 in group 1, then stops.
                                    val slotCount = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                                    for (slot in 0 until slotCount) {
                                        // A byte below 128, with the high bit clear, marks a
                                        // filled slot whose id sits at groupIndex * 8 + slot; the
                                        // word is shifted right by 8 after each slot to expose the
                                        // next byte.
                                        if ((0xffL and word) < 128L) {
                                            val id = elements[(groupIndex shl 3) + slot]
                                            if (!tracker.currentSemanticsNodes().contains(id)) {
                                                val events = tracker.pendingEvents
                                                val eventTime = tracker.eventTime
                                                val eventType = ContentCaptureEventType.VIEW_DISAPPEAR
                                                events.add(ContentCaptureEvent(id, eventTime, eventType, null))
                                                // Each missing id appends one event and offers Unit
                                                // to eventChannel through trySend, which does not
                                                // suspend.
                                                tracker.eventChannel.trySend(Unit)
                                            }
                                        }
                                        word = word shr 8
                                    }
                                    if (slotCount != 8) {
                                        break
                                    }
                                }
                                if (groupIndex == lastIndex) {
                                    break
                                }
                                groupIndex++
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents")
                        try {
                            tracker.sendAppearEvents(view.semanticsOwner.a(), tracker.previousRoot)
                        } finally {
                            Trace.endSection()
                        }
                        // The current nodes become the new previous snapshot only after both
                        // disappear and appear events are produced.
                        tracker.updateBuffer(tracker.currentSemanticsNodes())
                        tracker.updateSemanticsCopy()
                        tracker.checkingForChanges = false
                    } finally {
                        Trace.endSection()
                    }
                }
                return
            }
            25 -> {
                val view = (b as OverlayViewHolder).view
                val parent = view.parent
                if (parent is ViewGroup) {
                    // A view with no parent, or with a parent that is not a ViewGroup, is left
                    // where it is.
                    parent.removeView(view)
                }
                return
            }
            26 -> {
                a()
                return
            }
            27 -> {
                b()
                return
            }
            28 -> {
                G.a(b as G)
                return
            }
            else -> {
                // Any other code treats b as a TokenRequest and fails each of its callbacks in
                // list order, each with a fresh TOKEN_TIMEOUT AuthException.
                for (callback in (b as TokenRequest).callbacks as ArrayList<TokenCallback>) {
                    val errorCode = AuthErrorCode.TOKEN_TIMEOUT
                    callback.onFailure(AuthException(errorCode, null))
                }
                return
            }
        }
    }
}
