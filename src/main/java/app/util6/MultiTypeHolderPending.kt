package app.util6

import android.view.View
import com.pelnetec.talnenia.entity.store.SearchSuggestion
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.read.ReadNoteItem
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.store.LanguageEntity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.StoreTask
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import dialogs.NoteActionDialog
import ui.base.ViewEventListener
import fragments.ToggleListener
import homepage.HomeSection
import selection.ItemSelectListener
import state.AuthorFilterType
import state.CategoryFilter
import state.SelectionAction
import state.SelectionState
import state.ViewportSnapshot
import home.HomeTab
import boxes.ValueBox
import callbacks.TaggedLambda
import com.alipay.sdk.app.PayTask
import fragments.HostFragment
import iteration.IteratorSource
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import logging.EventSinkImpl
import logging.LogContext
import logging.LogLevel
import logging.SinkProvider
import menu.MenuCallback
import menu.MenuModel
import menu.SubMenuModel
import pager.PagerSource
import payment.LoadingHandle
import popup.PopupPlacer
import runtime.StateHolder
import runtime.States
import state.TtsScrollState
import tracking.StateScope
import transform.ValueMapper
import unit.PixelBounds
import unit.PixelSize
import accessibility.ViewCommand
import accessibility.ViewCommandArgs
import android.content.Context
import android.text.Layout
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import cache.KeyDigestUpdater
import checks.Require
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.material.behavior.SwipeDismissBehavior
import descriptors.ClassNode
import detection.PatternFinder
import detection.PatternMatch
import detection.PatternPoint
import bits.BitGrid
import errors.NotFoundError
import graph.NeighborProvider
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.replay.util.g_2
import io.sentry.i1_2
import io.sentry.q4_2
import io.sentry.r3_2
import io.sentry.u2_2
import io.sentry.w0_2
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayList
import mapping.ClassMapper
import org.json.JSONException
import pathdata.ArcSegment
import pathdata.CloseSegment
import pathdata.CurveSegment
import pathdata.HorizontalSegment
import pathdata.LineSegment
import pathdata.MoveSegment
import pathdata.PathFloatParser
import pathdata.QuadSegment
import pathdata.RelativeArcSegment
import pathdata.RelativeCurveSegment
import pathdata.RelativeHorizontalSegment
import pathdata.RelativeLineSegment
import pathdata.RelativeMoveSegment
import pathdata.RelativeQuadSegment
import pathdata.RelativeSmoothCurveSegment
import pathdata.RelativeSmoothQuadSegment
import pathdata.RelativeVerticalSegment
import pathdata.SmoothCurveSegment
import pathdata.SmoothQuadSegment
import pathdata.VerticalSegment
import sending.DirectorySender
import shape.EmptyNode
import shape.ShapeContainer
import shape.ShapeNode
import shape.ShiftedNode
import streams.ClosableSubscriber
import streams.Subscriber
import subscription.SubscriberSource
import types.TypeRef
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import placement.AxisPlacement
import unit.PixelOffset
import unit.ReadingDirection
import com.pelnetec.talnenia.ui.reader.readium.ReaderSettings
import dismiss.DismissHandler
import java.util.Collections
import java.util.HashMap
// Header before the moves: class MultiTypeHolder : MenuCallback, ValueMapper, NeighborProvider, PopupPlacer, KeyDigestUpdater, LoadingHandle,
//     SubscriberSource, IteratorSource, ViewCommand, ViewEventListener, ItemSelectListener, ToggleListener,
//     i1_2, r3_2, g_2

/** Members of MultiTypeHolder that nothing in the app builds or calls; moved out unchanged: they need Google Sign-In
 * storage, zxing detector, Glide cache-key, Sentry (options, replay text layout), kotlin-reflect type-checker,
 * Material SwipeDismissBehavior and androidx vector PathParser internals, or interfaces that exist nowhere; the menu, popup, Alipay loading, pager and scroll-log roles need appcompat,
 * Compose popup, Alipay SDK internals or classes that exist nowhere (MenuModel, PixelBounds, StateScope, EventSinkImpl,
 * DismissHandler with values, readium ReaderSettings ...). */
private class MultiTypeHolderPending {
    private var kind: Int = 0
    private var target: Any? = null

    constructor(context: Context) {
        kind = 0
        target = PrefsHelper.get(context)
        (target as PrefsHelper).loadDefaultAccount()

        val raw =
            (target as PrefsHelper).getValue("defaultGoogleSignInAccount")

        // isEmpty also returns true for null, so raw!! below does not throw.
        if (!TextUtils.isEmpty(raw)) {
            val optionsJson =
                (target as PrefsHelper).getValue(PrefsHelper.buildKey("googleSignInOptions", raw!!))

            if (optionsJson != null) {
                // A JSONException from the stored options is swallowed, so bad stored data does
                // not fail construction.
                try {
                    GoogleSignInOptions.d(optionsJson)
                } catch (_: JSONException) {
                }
            }
        }
    }

    // Walks a line across the grid and measures where the colour changes for the second time.
    fun calcTransitionDistance(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        // For a steep line the axes are swapped so the loop always advances one cell per step
        // along the longer axis. For example, (0,0) to (2,5) is steep, so the loop runs over y.
        val steep = abs(toY - fromY) > abs(toX - fromX)
        val startX: Int
        val startY: Int
        val endX: Int
        val endY: Int
        if (steep) {
            startX = fromY
            startY = fromX
            endX = toY
            endY = toX
        } else {
            startX = fromX
            startY = fromY
            endX = toX
            endY = toY
        }
        val dx = abs(endX - startX)
        val dy = abs(endY - startY)
        // Starting the error at minus half of dx makes the minor coordinate step at the midpoint
        // between cells.
        var error = -dx / 2
        val xStep = if (startX < endX) 1 else -1
        val yStep = if (startY < endY) 1 else -1
        // One past endX, so the end cell is visited too.
        val xLimit = endX + xStep
        var y = startY
        var state = 0
        var x = startX
        while (x != xLimit) {
            val realX = if (steep) y else x
            val realY = if (steep) x else y
            // The cell sought alternates: clear in state 0, set in state 1, clear in state 2.
            // Meeting the third one returns at once.
            if ((state == 1) == (target as BitGrid).isSet(realX, realY)) {
                if (state == 2) {
                    return g5_2.k(x, y, startX, startY)
                }
                state++
            }
            error += dy
            if (error > 0) {
                // Once the minor coordinate has reached its end it must not step past it, so the
                // walk stops.
                if (y == endY) {
                    break
                }
                y += yStep
                error -= dx
            }
            x += xStep
        }
        // Running out of cells while in state 2 counts the line end as the last change.
        if (state == 2) {
            return g5_2.k(xLimit, endY, startX, startY)
        }
        // NaN when fewer changes were met; callers test for it with isNaN.
        return Float.NaN
    }

    // Measures the run in both directions, clamping the mirrored end point to the grid.
    fun calcTransitionDistanceBothWays(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        val grid = target as BitGrid
        val result = calcTransitionDistance(fromX, fromY, toX, toY)
        // Mirrors the end point through the start. For example, fromX 10 and toX 30 give -10,
        // which is clamped to 0 with scaleX 0.5.
        var otherToX = fromX - (toX - fromX)
        val otherToY: Int
        val scaleX: Float
        if (otherToX < 0) {
            scaleX = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else if (otherToX >= grid.width) {
            scaleX = (grid.width - 1 - fromX).toFloat() / (otherToX - fromX)
            otherToX = grid.width - 1
        } else {
            scaleX = 1.0f
        }
        val fromYf = fromY.toFloat()
        // The y offset is shrunk by the same scale so the mirrored line keeps its direction after
        // x was clamped.
        val projectedY = (fromYf - (toY - fromY) * scaleX).toInt()
        val scaleY: Float
        if (projectedY < 0) {
            scaleY = fromYf / (fromY - projectedY)
            otherToY = 0
        } else if (projectedY >= grid.height) {
            scaleY = (grid.height - 1 - fromY).toFloat() / (projectedY - fromY)
            otherToY = grid.height - 1
        } else {
            otherToY = projectedY
            scaleY = 1.0f
        }
        // When y had to be clamped, the x reach is scaled by scaleY as well. The two walks share
        // the start cell, and 1 is taken off their sum.
        return calcTransitionDistance(fromX, fromY, ((otherToX - fromX) * scaleY + fromX).toInt(), otherToY) + result - 1.0f
    }

    @Synchronized
    fun clearPreferences() {
        // The prefs lock is held so the clear cannot interleave with other holders of that lock.
        val prefs = target as PrefsHelper
        val lock = prefs.lock
        lock.lock()
        try {
            prefs.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    override fun onUpdateDigest(bytes: ByteArray, extra: Any?, digest: MessageDigest) {
        // A null extra leaves the digest untouched; even the bytes are not added.
        val value = extra as Int? ?: return
        digest.update(bytes)
        // The 4-byte buffer is shared by all calls, so it is locked. The position is reset so
        // putInt always fills bytes 0..3, and array() returns exactly those four bytes, big-endian
        // (value 1 gives 00 00 00 01).
        synchronized(target as ByteBuffer) {
            (target as ByteBuffer).position(0)
            digest.update(
                (target as ByteBuffer).putInt(value).array()
            )
        }
    }

    override fun f(): Boolean {
        return q4_2.d().c((target as SentryOptions).fatalLogger)
    }

    override fun g(line: Int): Int {
        return (target as Layout).getLineTop(line)
    }

    override fun getSubscriber(): Subscriber {
        return target as ClosableSubscriber
    }

    override fun i(line: Int, offset: Int): Float {
        return (target as Layout).getPrimaryHorizontal(offset)
    }

    override fun j(scopes: w0_2, options: SentryOptions): DirectorySender? {
        Require.notNull(scopes, "Scopes are required")
        // Both arguments are required. A sender is built only when an outbox path is set and
        // r3_2.q accepts it; otherwise the error is logged and null is returned.
        Require.notNull(options, "SentryOptions is required")

        val outboxPath = (target as io.sentry.android.core.m).a.outboxPath
        if (outboxPath != null && r3_2.q(options.logger, outboxPath)) {
            val scopesWriter = u2_2(
                scopes,
                options.envelopeReader,
                options.serializer,
                options.logger,
                options.flushTimeoutMillis,
                options.maxQueueSize
            )
            val logger = options.logger
            val file = File(outboxPath)
            return DirectorySender(
                logger,
                outboxPath,
                scopesWriter,
                file
            )
        }
        options.logger.log(SentryLevel.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    override fun k(line: Int): Int {
        return (target as Layout).getLineBottom(line)
    }

    override fun m(line: Int): Int {
        return (target as Layout).getLineStart(line)
    }

    override fun n(): Int {
        return (target as Layout).lineCount
    }

    // Colour of the longest foreground span, made fully opaque.
    override fun p(): Int? {
        val layout = target as Layout
        if (layout.text !is Spanned) {
            return null
        }
        val spanned = layout.text as Spanned
        val spans = spanned.getSpans(
            0,
            layout.text.length,
            ForegroundColorSpan::class.java
        )
        // Starting at MIN_VALUE lets the first attached span win even when its length is zero.
        // Because the comparison is strict, ties keep the earlier span.
        var longestSpanLength = Int.MIN_VALUE
        var resultColor: Int? = null
        for (span in spans) {
            val start = (layout.text as Spanned).getSpanStart(span)
            val end = (layout.text as Spanned).getSpanEnd(span)
            // -1 marks a span that is no longer attached to the text, so it is skipped.
            if (start == -1 || end == -1) {
                continue
            }
            val spanLength = end - start
            if (spanLength > longestSpanLength) {
                longestSpanLength = spanLength
                resultColor = span.foregroundColor
            }
        }
        if (resultColor != null) {
            // Forces alpha to 0xFF; for example, 0x00336699 becomes 0xFF336699. The result is null
            // when no usable span exists.
            resultColor = resultColor or -0x1000000
        }
        return resultColor
    }

    override fun perform(host: View, arguments: ViewCommandArgs?): Boolean {
        val behavior = target as SwipeDismissBehavior<*>
        if (behavior.s(host)) {
            // 1 is View.LAYOUT_DIRECTION_RTL.
            val isRtl = host.layoutDirection == 1
            val swipeDirection = behavior.e
            var translationX = 0
            // The host is moved a full width left or right depending on layout direction and
            // behavior.e. It is made transparent before the listener, if any, is told.
            if (
                (isRtl && swipeDirection == 0) ||
                (!isRtl && swipeDirection == 1)
            ) {
                translationX = -host.width
            } else {
                translationX = host.width
            }
            host.offsetLeftAndRight(translationX)
            host.alpha = 0.0f
            val listener = behavior.b
            listener?.onDismiss(host)
            return true
        }
        return false
    }

    override fun r(line: Int): Int {
        return (target as Layout).getLineVisibleEnd(line)
    }

    override fun u(line: Int): Int {
        return (target as Layout).getEllipsisCount(line)
    }

    fun offsetNode(node: ShapeNode): ShapeNode {
        // EmptyNode is returned unchanged; any other node is shifted by the negated container
        // offset.
        if (node is EmptyNode) {
            return node
        }
        return ShiftedNode(-(target as ShapeContainer).offset(), node)
    }

    fun estimateModuleSize(first: PatternPoint, second: PatternPoint): Float {
        val firstX = first.x.toInt()
        val firstY = first.y.toInt()
        val secondX = second.x.toInt()
        val secondY = second.y.toInt()
        val forward = calcTransitionDistanceBothWays(firstX, firstY, secondX, secondY)
        val backward = calcTransitionDistanceBothWays(second.x.toInt(), secondY, first.x.toInt(), firstY)
        // If one direction found nothing, the other is used alone. Otherwise both are averaged,
        // which is the sum divided by 14. When both are NaN, the result is NaN.
        if (forward.isNaN()) {
            return backward / 7.0f
        }
        if (backward.isNaN()) {
            return forward / 7.0f
        }
        return (forward + backward) / 14.0f
    }

    // Scans rows outward from the estimated centre for a dark-light-dark run.
    @Throws(NotFoundError::class)
    fun findPatternInRegion(moduleSize: Float, allowanceFactor: Float, estimatedX: Int, estimatedY: Int): PatternMatch {
        val allowance = (allowanceFactor * moduleSize).toInt()
        val left = max(0, estimatedX - allowance)
        val grid = target as BitGrid
        // The region is clamped to the grid and must span at least three module sizes on each
        // axis. For example, a module size of 4 and a factor of 5 give an allowance of 20 and a
        // minimum of 12.
        val regionWidth = min(grid.width - 1, estimatedX + allowance) - left
        val minSize = 3.0f * moduleSize
        if (regionWidth < minSize) {
            throw NotFoundError.instance()
        }
        val top = max(0, estimatedY - allowance)
        val regionHeight = min(grid.height - 1, estimatedY + allowance) - top
        if (regionHeight < minSize) {
            throw NotFoundError.instance()
        }
        val finder = PatternFinder(grid, left, top, regionWidth, regionHeight, moduleSize)
        val startX = finder.startX
        val maxX = finder.width + startX
        val height = finder.height
        val middleY = height / 2 + finder.startY
        val stateCount = IntArray(3)
        for (step in 0 until height) {
            // Rows are visited outward from the middle: offsets 0, -1, +1, -2, +2, and so on.
            val y = (if ((step and 1) == 0) (step + 1) / 2 else -((step + 1) / 2)) + middleY
            stateCount[0] = 0
            stateCount[1] = 0
            stateCount[2] = 0
            var x = startX
            // Leading clear cells are skipped, so counting always begins on a set cell.
            while (x < maxX && !grid.isSet(x, y)) {
                x++
            }
            var currentState = 0
            while (x < maxX) {
                if (grid.isSet(x, y)) {
                    if (currentState == 1) {
                        stateCount[1]++
                    } else if (currentState == 2) {
                        // A third run has started. The counts are tested first, and on a miss the
                        // last count is kept as the first of the next triple, so overlapping
                        // triples are tried.
                        if (finder.matchesRatio(stateCount)) {
                            val match = finder.checkCandidate(y, x, stateCount)
                            if (match != null) {
                                return match
                            }
                        }
                        stateCount[0] = stateCount[2]
                        stateCount[1] = 1
                        stateCount[2] = 0
                        currentState = 1
                    } else {
                        currentState++
                        stateCount[currentState]++
                    }
                } else {
                    if (currentState == 1) {
                        currentState++
                    }
                    stateCount[currentState]++
                }
                x++
            }
            // A triple that reaches the right edge of the region is tested with maxX as its end.
            if (finder.matchesRatio(stateCount)) {
                val match = finder.checkCandidate(y, maxX, stateCount)
                if (match != null) {
                    return match
                }
            }
        }
        // If no row matched outright, the finder's first stored candidate is used. With none
        // stored, the search fails with NotFoundError.
        val candidates = finder.candidates
        if (candidates.isEmpty()) {
            throw NotFoundError.instance()
        }
        return candidates[0] as PatternMatch
    }

    override fun neighbors(node: Any?): Iterable<*> {
        val mapper = target as ClassMapper
        val supertypes = (node as ClassNode).typeConstructor().supertypes
        val list = ArrayList<ClassNode>()
        for (type in supertypes as Iterable<TypeRef>) {
            // Supertypes whose declaration has no ClassNode original are dropped. When the mapper
            // returns null, the unmapped node is kept instead.
            val classifier = type.constructor().declaration()
            var mapped: ClassNode? = null
            val original = classifier?.original()
            val classNode = if (original is ClassNode) original else null
            if (classNode != null) {
                mapped = mapper.map(classNode)
                if (mapped == null) {
                    mapped = classNode
                }
            }
            if (mapped != null) {
                list.add(mapped)
            }
        }
        return list
    }

    companion object {
        @JvmField
        var instance: MultiTypeHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MultiTypeHolder {
            // The application context is kept so the singleton does not hold on to an Activity.
            // Only the first call's context is ever used.
            val appContext = context.applicationContext
            synchronized(MultiTypeHolder::class.java) {
                var holder = instance
                if (holder == null) {
                    holder = MultiTypeHolder(appContext)
                    instance = holder
                }
                return holder
            }
        }

        // Parses SVG path data; the parser's target is the growable float buffer.
        @JvmStatic
        fun parsePathNodes(parser: MultiTypeHolder, pathData: String): ArrayList<Any> {
            val list = ArrayList<Any>()
            var end = pathData.length
            var start = 0
            // Characters up to and including space, which covers control characters, are trimmed
            // from both ends.
            while (start < end && pathData[start] <= ' ') {
                start++
            }
            while (end > start && pathData[end - 1] <= ' ') {
                end--
            }
            var count = 0
            while (start < end) {
                var next: Int
                var command: Char
                while (true) {
                    next = start + 1
                    command = pathData[start]
                    // ORing 0x20 folds an ASCII capital to lower case, and the product is at most
                    // zero only for codes 97..122 ('a'..'z'). 101 ('e') is left out so the
                    // exponent in a number such as 1e-3 is not taken as a command; any other
                    // letter ends the scan.
                    val lower = command.code or 0x20
                    if ((lower - 122) * (lower - 97) <= 0 && lower != 101) {
                        break
                    }
                    // If no command letter is found before the end, NUL marks "no command" and the
                    // outer loop ends without adding a segment.
                    if (next >= end) {
                        command = '\u0000'
                        break
                    }
                    start = next
                }
                if (command != '\u0000') {
                    val lower = command.code or 0x20
                    // z takes no numbers, so none are read for it.
                    if (lower != 122) {
                        while (next < end && pathData[next] <= ' ') {
                            next++
                        }
                        val isArc = lower == 97
                        count = 0
                        var value: Float
                        do {
                            // The fourth and fifth numbers of the command (count 3 and 4) are read
                            // from one character only, so run-together values such as "01" give
                            // two numbers. This applies only while count is 3 or 4, so only the
                            // first arc of the command is read this way.
                            val packed = if (isArc && 3 <= count && count < 5) {
                                PathFloatParser.nextFloat(next, min(next + 1, end), pathData)
                            } else {
                                PathFloatParser.nextFloat(next, end, pathData)
                            }
                            // Packed result: the high 32 bits hold the index after the number and
                            // the low 32 bits hold the float's raw bits.
                            next = (packed ushr 32).toInt()
                            value = Float.fromBits((packed and 0xffffffffL).toInt())
                            // NaN means no number could be read there. It is not stored, and it
                            // ends the argument loop.
                            if (!value.isNaN()) {
                                val buffer = parser.target as FloatArray
                                val newCount = count + 1
                                buffer[count] = value
                                // The buffer is grown as soon as it is full, so the next
                                // buffer[count] write always fits. For example, a size of 8 and a
                                // newCount of 8 gives a new array of 16.
                                if (newCount >= buffer.size) {
                                    val grown = FloatArray(newCount * 2)
                                    parser.target = grown
                                    System.arraycopy(buffer, 0, grown, 0, buffer.size)
                                }
                                count = newCount
                            }
                            while (next < end && (pathData[next] <= ' ' || pathData[next] == ',')) {
                                next++
                            }
                        } while (next < end && !value.isNaN())
                    }
                    // The target is read again because the growth step above may have replaced the
                    // array.
                    val args = parser.target as FloatArray
                    when (command) {
                        'A' -> {
                            // Only whole groups of seven are turned into segments. With count 9
                            // there is one arc and the last two numbers are dropped; with a count
                            // below 7 the range is empty.
                            for (i in 0..count - 7 step 7) {
                                list.add(
                                    ArcSegment(
                                        args[i], args[i + 1], args[i + 2], args[i + 3].compareTo(0.0f) != 0,
                                        args[i + 4].compareTo(0.0f) != 0, args[i + 5], args[i + 6]
                                    )
                                )
                            }
                        }
                        'C' -> {
                            for (i in 0..count - 6 step 6) {
                                list.add(CurveSegment(args[i], args[i + 1], args[i + 2], args[i + 3], args[i + 4], args[i + 5]))
                            }
                        }
                        'H' -> {
                            for (i in 0..count - 1) {
                                list.add(HorizontalSegment(args[i]))
                            }
                        }
                        'L' -> {
                            for (i in 0..count - 2 step 2) {
                                list.add(LineSegment(args[i], args[i + 1]))
                            }
                        }
                        'M' -> {
                            // The first pair is the move and every further pair becomes a line.
                            // With fewer than two numbers nothing is added.
                            val last = count - 2
                            if (last >= 0) {
                                list.add(MoveSegment(args[0], args[1]))
                                for (i in 2..last step 2) {
                                    list.add(LineSegment(args[i], args[i + 1]))
                                }
                            }
                        }
                        'Q' -> {
                            for (i in 0..count - 4 step 4) {
                                list.add(QuadSegment(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        'S' -> {
                            for (i in 0..count - 4 step 4) {
                                list.add(SmoothCurveSegment(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        'T' -> {
                            for (i in 0..count - 2 step 2) {
                                list.add(SmoothQuadSegment(args[i], args[i + 1]))
                            }
                        }
                        'V' -> {
                            for (i in 0..count - 1) {
                                list.add(VerticalSegment(args[i]))
                            }
                        }
                        'Z', 'z' -> {
                            list.add(CloseSegment)
                        }
                        'a' -> {
                            for (i in 0..count - 7 step 7) {
                                list.add(
                                    RelativeArcSegment(
                                        args[i], args[i + 1], args[i + 2], args[i + 3].compareTo(0.0f) != 0,
                                        args[i + 4].compareTo(0.0f) != 0, args[i + 5], args[i + 6]
                                    )
                                )
                            }
                        }
                        'c' -> {
                            for (i in 0..count - 6 step 6) {
                                list.add(
                                    RelativeCurveSegment(args[i], args[i + 1], args[i + 2], args[i + 3], args[i + 4], args[i + 5])
                                )
                            }
                        }
                        'h' -> {
                            for (i in 0..count - 1) {
                                list.add(RelativeHorizontalSegment(args[i]))
                            }
                        }
                        'l' -> {
                            for (i in 0..count - 2 step 2) {
                                list.add(RelativeLineSegment(args[i], args[i + 1]))
                            }
                        }
                        'm' -> {
                            val last = count - 2
                            if (last >= 0) {
                                list.add(RelativeMoveSegment(args[0], args[1]))
                                for (i in 2..last step 2) {
                                    list.add(RelativeLineSegment(args[i], args[i + 1]))
                                }
                            }
                        }
                        'q' -> {
                            for (i in 0..count - 4 step 4) {
                                list.add(RelativeQuadSegment(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        's' -> {
                            for (i in 0..count - 4 step 4) {
                                list.add(RelativeSmoothCurveSegment(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        't' -> {
                            for (i in 0..count - 2 step 2) {
                                list.add(RelativeSmoothQuadSegment(args[i], args[i + 1]))
                            }
                        }
                        'v' -> {
                            for (i in 0..count - 1) {
                                list.add(RelativeVerticalSegment(args[i]))
                            }
                        }
                        else -> throw IllegalArgumentException("Unknown command for: $command")
                    }
                    start = next
                } else {
                    start = next
                }
            }
            return list
        }
    }

    /**
     * Kind 7 needs the 4-byte buffer used by onUpdateDigest. Every kind not listed gets the shared
     * sink that logScrollFollow expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> target = ByteBuffer.allocate(4)
            11 -> target = ConcurrentHashMap.newKeySet<Any>()
            16 -> target = HashSet<Any>()
            else -> target = SinkProvider.shared
        }
    }

    constructor(pagerState: StateHolder, layout: StateHolder, overflowState: StateHolder, source: PagerSource) {
        kind = 13
        StateScope()
        target = States.wrap(source)
    }

    fun logScrollFollow(context: LogContext, state: TtsScrollState, text: String, callback: Function1<*, *>) {
        // A disabled sink returns before any TaggedLambda is built.
        if (!(target as EventSinkImpl).enabled) {
            return
        }
        (target as EventSinkImpl).log(
            "reader.tts.scroll_follow",
            level = LogLevel.DEBUG,
            context = context,
            details = TaggedLambda(state, text, callback, 11)
        )
    }

    override fun dismissLoading() {
        (target as PayTask).dismissLoading()
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        // Closing a sub-menu closes its whole root menu first. The callback is told only when it
        // is set.
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (target as androidx.appcompat.widget.n_2).e
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun extract(value: Any?): Any? {
        return (value as ValueBox).value
    }

    override fun calculatePosition(
        anchorBounds: PixelBounds,
        windowSize: PixelSize,
        layoutDirection: ReadingDirection,
        popupContentSize: PixelSize
    ): PixelOffset {
        // Packed offsets hold x in the high 32 bits and y in the low 32 bits.
        val offset = ((target as Function0<*>).invoke() as PixelOffset).packedValue
        val x = AxisPlacement.place(
            anchorBounds.left + (offset shr 32).toInt(),
            (popupContentSize.packedValue shr 32).toInt(),
            (windowSize.packedValue shr 32).toInt(),
            layoutDirection == ReadingDirection.Ltr
        )
        // y always passes true, so the vertical placement never depends on layout direction.
        val y = AxisPlacement.place(
            anchorBounds.top + (offset and 0xffffffffL).toInt(),
            (popupContentSize.packedValue and 0xffffffffL).toInt(),
            (windowSize.packedValue and 0xffffffffL).toInt(),
            true
        )
        // y is masked to 32 bits so a negative value does not sign-extend over x. For example, x=5
        // and y=-2 pack to 0x00000005FFFFFFFE.
        return PixelOffset((x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
    }

    override fun close() {
        (target as ClosableSubscriber).close()
    }

    override fun iterator(): Iterator<*> {
        return (target as Iterable<*>).iterator()
    }

    override fun onSelectAllChanged(holder: MenuModel): Boolean {
        val presenter = target as androidx.appcompat.widget.n_2
        // The presenter's own menu is answered false without asking the callback.
        if (holder == presenter.c) {
            return false
        }
        val callback = presenter.e
        if (callback != null) {
            return callback.onSelectAllChanged(holder)
        }
        return false
    }
    constructor(handler: DismissHandler) {
        kind = 9
        @Suppress("UNCHECKED_CAST")
        target = Collections.unmodifiableMap(HashMap(handler.values as HashMap<Any?, Any?>))
    }

    constructor(settings: ReaderSettings) {
        kind = 14
        target = settings
    }

    // Branch of when (kind) in toString() that only served the moved members:
    //         26 -> {
    //             "${super.toString()}{fragment=${target as HostFragment}}"
    //         }
}

// Header before H90's move: class MultiTypeHolder : ViewEventListener, ItemSelectListener, ToggleListener {
/** More members of MultiTypeHolder that nothing in the app builds or calls (H90); moved out unchanged: only kinds 19
 * (AuthorDetailActivity), 22 (TraceIdValue) and 25 (SearchActivity) are built, none for HomeSection, ProductActiveActivity,
 * NoteActionDialog or NewBookListActivity; they need classes that exist nowhere (ToggleListener, HomeSection, StoreTask,
 * SelectionState, SelectionAction, NoteActionDialog, ReadNoteItem, CategoryFilter, ViewportSnapshot). */
private class MultiTypeHolderPending2 {
    override fun onDeleteEnabledChanged(enabled: Boolean) {
        when (kind) {
            12 -> {
                // Kind 12 acts only when the setting turns off, and only while the section has a
                // host. The other kinds act only when it turns on.
                if (!enabled) {
                    val host = (target as HomeSection).host
                    if (host != null) {
                        val storeTabId = HomeTab.STORE.tab
                        (host as HomeMainActivity).selectTab(HomeTab.fromTab(storeTabId))
                    }
                }
            }
            else -> {
                val activity = target as ProductActiveActivity
                if (enabled) {
                    val wasSelected = activity.selectAllView.imageView.isSelected
                    activity.toggleSelectAll()
                    // The state was read before toggling, so a view that was not selected is
                    // recorded as SELECTED.
                    val filledState = if (!wasSelected) SelectionState.SELECTED else SelectionState.DESELECTED
                    val totalCount = activity.productAdapter.items.size
                    activity.trackSelection(
                        SelectionAction.SELECT_ALL,
                        filledState,
                        count = totalCount
                    )
                    activity.runSelectionTask(StoreTask(activity, 1))
                }
            }
        }
    }

    override fun onViewEvent(v: View, str: String, data: Any?) {
        // Only the "Delete" event is handled; all others are ignored.
        if (str == "Delete") {
            val dialog = target as NoteActionDialog
            dialog.deleteNote((dialog.note as ReadNoteItem).entity)
        }
    }

    fun onSelect(index: Int, item: Any, tag: String) {
        when (kind) {
            20 -> {
                val category = item as StoreCategoryEntity
                val sid = category.id
                val activity = target as NewBookListActivity
                // Choosing the category that is already current falls back to the selected primary
                // category's id, or to -1 when that item is null.
                if (sid == activity.currentCategory.id) {
                    activity.query.categoryId =
                        (activity.primaryAdapter.getItem(activity.primaryAdapter.selectedPosition) as StoreCategoryEntity?)?.id
                            ?: -1L
                } else {
                    activity.query.categoryId = category.id
                }
                activity.applyFilter(CategoryFilter.SECONDARY_CATEGORY)
                NewBookListActivity.scrollToPosition(
                    activity.categoryList,
                    activity.secondaryAdapter.selectedPosition
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun putScrollMetrics(map: MutableMap<String, Any?>, snapshot: ViewportSnapshot) {
            val metrics = snapshot.metrics
            val pageTop = metrics.pageTop
            val head = metrics.head + pageTop
            val scrollY = metrics.scrollY
            // Head and tail are made relative to the viewport by adding pageTop and taking off
            // scrollY. For example, head 100, pageTop 400 and scrollY 300 give 200.
            map["n_head"] = head - scrollY
            map["n_tail"] = metrics.tail + pageTop - scrollY
            map["n_page_top"] = pageTop
            map["n_scroll_y"] = scrollY
            map["n_max_scroll_y"] = metrics.maxScrollY
            map["n_viewport_h"] = metrics.viewportHeight
            map["n_safe_top"] = snapshot.safeTop
            map["n_safe_bottom"] = snapshot.safeBottom
            map["b_has_previous"] = metrics.hasPrevious
            map["b_has_next"] = metrics.hasNext
        }
    }
}
