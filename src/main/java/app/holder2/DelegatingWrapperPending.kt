package app.holder2

import android.net.Uri
import android.os.Handler
import android.os.Looper

import app.core3.BookStoreHelper
import app.dispatch3.AppContainer
import app.dispatch3.HomeTab
import app.dispatch3.StringKeyRow
import bidi.DirectionAlgorithm
import callback.ScheduleCallback
import com.ralterix.lib.swipeBack.SwipeBackLayout
import com.google.android.gms.internal.measurement.p4_2
import com.google.android.gms.internal.play_billing.e_2
import com.google.android.gms.internal.play_billing.p1_2
import drm.DrmLicense
import events.IndexSource
import events.IndexVisitor
import handler.MessageCallback
import json.AuthLogoutResponse
import logging.EventPriority
import logging.LogEvent
import menu.AppStartupChecker
import menu.PanelMenu
import resource.RecyclableResource
import stringvalues.ValueMap
import toolbar.ToolbarHost
import urlparams.GlobalTtsOverlay
import urlparams.UrlCodec
import util.Conversions
import kotlin.math.abs

/** Members of DelegatingWrapper that nothing in the app calls or builds (kinds 0, 3, 10, 14 and the
 * role members below); moved out unchanged: they are copies of library internals (Play services measurement
 * and billing, AppCompat toolbar menus, Ktor URL parameters, Glide resource recycler, kotlinx.serialization
 * JSON writer, SwipeBackLayout, Compose text layout) or need classes that exist nowhere. */
// Old class header: class DelegatingWrapper : io.sentry.android.replay.util.g_2, IndexVisitor, AppStartupChecker, GlobalTtsOverlay {
private class DelegatingWrapperPending : io.sentry.android.replay.util.g_2, IndexVisitor, AppStartupChecker, GlobalTtsOverlay {

    val kind: Int
    val delegate: Any?
    var guarded: Boolean = false

    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    fun newLongParam(value: Long, name: String?): p4_2 {
        return p4_2(this, name, value, 0)
    }

    fun newBoolParam(name: String?, value: Boolean): p4_2 {
        return p4_2(this, name, value, 1)
    }

    fun newStringParam(name: String?, value: String?): p4_2 {
        return p4_2(this, name, value, 3)
    }

    fun logEvent(event: p1_2) {
        // guarded here means initialization failed, so events are dropped.
        if (guarded) {
            e_2.c("BillingLogger", "Skipping logging since initialization failed.")
            return
        }
        try {
            val helper = delegate as BookStoreHelper
            helper.schedule(LogEvent(event, EventPriority.DEFAULT), ScheduleCallback())
        } catch (e: Throwable) {
            e_2.c("BillingLogger", "logging failed.",)
        }
    }

    override fun onMenuClosed(
        menu: PanelMenu,
        p1: Boolean,
    ) {
        val item = delegate as ToolbarHost
        // Ignore re-entrant close callbacks while the menu is being closed.
        if (guarded) {
            return
        }
        // guarded is cleared only after the window callback returns, so nested close callbacks
        // during dismissal are ignored.
        guarded = true

        val toolbar = item.toolbarWrapper.toolbar
        val actionMenuView = toolbar.a
        if (actionMenuView != null) {
            val mMenu = actionMenuView.t
            if (mMenu != null) {
                mMenu.f()
                val currentMenuItem = mMenu.t
                if (currentMenuItem != null && currentMenuItem.isShowing()) {
                    currentMenuItem.popup.dismiss()
                }
            }
        }
        item.windowCallback.onPanelClosed(108, menu)
        guarded = false
    }

    /**
     * Returns true when the first strong directional character within [count] characters is right-to-left.
     */
    fun isRtl(text: CharSequence?, count: Int): Boolean {
        // count must lie in 0..text.length. For "abc", a count of 4 or -1 throws.
        if (text == null || count < 0 || text.length - count < 0) {
            throw IllegalArgumentException()
        }
        val algorithm = delegate as DirectionAlgorithm?
        if (algorithm == null) {
            // With no algorithm the text is not scanned, and the configured default from guarded
            // is returned.
            return hasGuard()
        }
        // 0 = right-to-left, 1 = left-to-right, 2 = no strong character seen yet
        var direction = 2
        var index = 0
        while (index < count && direction == 2) {
            // The strong left-to-right classes are LEFT_TO_RIGHT, LRE and LRO. The strong
            // right-to-left classes are RIGHT_TO_LEFT, ARABIC and RLE/RLO. Every other class keeps
            // scanning.
            direction = when (Character.getDirectionality(text[index]).toInt()) {
                0, 14, 15 -> 1
                1, 2, 16, 17 -> 0
                else -> 2
            }
            index++
        }
        // If no strong character appears in the first count characters, including when count is 0,
        // the result falls back to guarded.
        return when (direction) {
            0 -> true
            1 -> false
            else -> hasGuard()
        }
    }

    override fun onMenuOpened(menu: PanelMenu): Boolean {
        val wrapper = delegate as ToolbarHost
        wrapper.windowCallback.onMenuOpened(108, menu)
        return true
    }

    override fun set(name: String, value: String) {
        // The delegate stores encoded names and values. This wrapper encodes on the way in and
        // decodes on the way out, so callers see raw strings.
        val mmap = delegate as GlobalTtsOverlay
        val newK = UrlCodec.encode(name, false)
        val newV = UrlCodec.encode(value, true)
        mmap.set(newK, newV)
    }

    override fun names(): Set<String> {
        return (delegate as GlobalTtsOverlay)
            .names()
            .map { UrlCodec.decode(it, 0, 0, 15) }
            .toSet()
    }

    override fun isEmpty(): Boolean {
        return (delegate as GlobalTtsOverlay).isEmpty()
    }

    override fun getValues(name: String): List<String>? {
        return (delegate as GlobalTtsOverlay).getValues(UrlCodec.encode(name, false))?.map {
            UrlCodec.decode(it, 0, 0, 11)
        }
    }

    override fun clear() {
        (delegate as GlobalTtsOverlay).clear()
    }

    override fun appendValues(name: String, values: List<String>) {
        (delegate as GlobalTtsOverlay).appendValues(
            UrlCodec.encode(name, false),
            values.map { UrlCodec.encode(it, true) })
    }

    override fun getKeys(): Set<String> {
        return (Conversions.decodedView(delegate as GlobalTtsOverlay) as ValueMap).getKeys()
    }

    override fun contains(name: String): Boolean {
        return (delegate as GlobalTtsOverlay).contains(UrlCodec.encode(name, false))
    }

    override fun isCaseInsensitive(): Boolean {
        return guarded
    }

    @Synchronized
    fun dispatchRelease(resource: RecyclableResource, b: Boolean) {
        // Release inline unless a release is already running or the caller asks to post it.
        if (!guarded && !b) {
            // guarded marks a recycle in progress on this synchronized path. A release requested
            // during it is posted to the Handler as message 1 instead of recursing.
            guarded = true
            resource.recycle()
            guarded = false
        } else {
            (delegate as Handler).obtainMessage(1, resource).sendToTarget()
        }
    }

    fun appendChar(char: Char) {
        val holder = delegate as TaggedHolder
        // Reserves one slot before writing at size and then advancing it.
        holder.ensureCapacity(holder.size, 1)
        (holder.array as CharArray)[holder.size++] = char
    }

    fun appendValue(value: Int) {
        val holder = delegate as TaggedHolder
        holder.write(value.toString())
    }

    fun appendShort(value: Short) {
        val holder = delegate as TaggedHolder
        holder.write(value.toString())
    }

    /**
     * Append a value as a quoted string.
     */
    fun appendQuoted(value: String) {
        val holder = delegate as TaggedHolder
        val maxLength = 1 + value.length + 1
        holder.ensureCapacity(holder.size, maxLength)
        val result = holder.array as CharArray
        val start = holder.size

        val firstIndex = start + 1
        result[start] = '"'
        val valueChars = value.length
        value.toCharArray(result, firstIndex, 0, valueChars)
        val nextIndex = firstIndex + valueChars
        // Fast path: the value has already been copied after the opening quote. The scan looks for
        // the first character that has a nonzero escape marker.
        for (scanIndex in firstIndex until nextIndex) {
            val ch = result[scanIndex]
            val markers = AuthLogoutResponse.escapeMarkers
            if (ch.code < markers.size && markers[ch.code].toInt() != 0) {
                // Found a character that requires escaping: write the rest of the value again from
                // that position, escaping as needed.
                var index = scanIndex
                // scanIndex - firstIndex maps the array position back to the value index. For
                // value a"b with start 0, the quote sits at scanIndex 2, so rewriting starts at j
                // = 1 and index = 2.
                for (j in scanIndex - firstIndex until value.length) {
                    // Reserves two slots, enough for a backslash pair. Longer replacement strings
                    // reserve their own length below.
                    holder.ensureCapacity(index, 2)
                    val c = value[j]
                    val escapeMarkers = AuthLogoutResponse.escapeMarkers
                    if (c.code < escapeMarkers.size) {
                        val escape = escapeMarkers[c.code]
                        if (escape.toInt() != 0) {
                            // Marker 1 means a full replacement from escapeStrings. Any other
                            // nonzero marker is the character written after a backslash.
                            if (escape.toInt() == 1) {
                                val ss = AuthLogoutResponse.escapeStrings[c.code]!!
                                holder.ensureCapacity(index, ss.length)
                                val ssSize = ss.length
                                ss.toCharArray(holder.array as CharArray, index, 0, ssSize)
                                index = ssSize + index
                                holder.size = index
                                continue
                            }
                            val chars = holder.array as CharArray
                            chars[index] = '\\'
                            chars[index + 1] = escape.toInt().toChar()
                            index += 2
                            holder.size = index
                            continue
                        }
                    }
                    (holder.array as CharArray)[index] = c
                    index++
                }
                // Now add the terminating quote and finish
                holder.ensureCapacity(index, 1)
                (holder.array as CharArray)[index] = '"'
                holder.size = index + 1
                return
            }
        }
        // No characters requiring escaping found, just add a terminating quote.
        result[nextIndex] = '"'
        holder.size = nextIndex + 1
    }

    fun appendLong(value: Long) {
        val holder = delegate as TaggedHolder
        holder.write(value.toString())
    }


    fun appendByte(value: Byte) {
        val holder = delegate as TaggedHolder
        holder.write(value.toInt().toString())
    }

    fun appendRaw(value: String) {
        val holder = delegate as TaggedHolder
        holder.write(value)
    }

    fun updateSwipeProgress(scrollX: Int, scrollY: Int) {
        val swipeBackLayout = delegate as SwipeBackLayout

        val mScrollFlag = swipeBackLayout.r
        if (mScrollFlag and 1 != 0) {
            val childWidth = swipeBackLayout.e.width
            // Progress is the absolute scroll divided by the child extent plus the shadow
            // drawable's extent. With width 1000, shadow 20 and scrollX -510, progress is 0.5.
            // Flags 1 and 2 use horizontal scroll; flag 8 uses vertical.
            swipeBackLayout.g =
                abs(
                    scrollX.toFloat() /
                            (childWidth + swipeBackLayout.k.intrinsicWidth))
        } else if (mScrollFlag and 2 != 0) {
            val childWidth = swipeBackLayout.e.width
            swipeBackLayout.g =
                abs(
                    scrollX.toFloat() /
                            (childWidth + swipeBackLayout.l.intrinsicWidth))
        } else if (mScrollFlag and 8 != 0) {
            val childHeight = swipeBackLayout.e.height
            swipeBackLayout.g =
                abs(
                    scrollY.toFloat() /
                            (childHeight + swipeBackLayout.m.intrinsicHeight))
        }
        swipeBackLayout.h = scrollX
        swipeBackLayout.i = scrollY
        swipeBackLayout.invalidate()
        // guarded records that progress has dropped below threshold b. The check below then fires
        // only once per return to or above b.
        if (swipeBackLayout.g < swipeBackLayout.b && guarded.not()) {
            guarded = true
        }
        if (swipeBackLayout.j != null &&
            (swipeBackLayout.j.isEmpty().not()) &&
            swipeBackLayout.f.a == 1 &&
            swipeBackLayout.g >= swipeBackLayout.b &&
            guarded
        ) {
            guarded = false
            for (listener in swipeBackLayout.j) {
            }
        }
        // At full progress the activity finishes once, and isFinishing prevents a repeat. The zero
        // transition suppresses the exit animation.
        if (swipeBackLayout.g >= 1.0f && !swipeBackLayout.c.isFinishing) {
            swipeBackLayout.c.finish()
            swipeBackLayout.c.overridePendingTransition(0, 0)
        }
    }

    override fun g(line: Int): Int {
        return Conversions.roundToInt((delegate as StringKeyRow).paragraphs.getLineTop(line))
    }

    override fun i(index: Int, mode: Int): Float {
        val holder = delegate as StringKeyRow
        var x = holder.getHorizontalPosition(mode, true)
        // The line-left offset is subtracted only for a single-line layout when guarded is false.
        if (!guarded && n() == 1) {
            x -= holder.getLineLeft(index)
        }
        return x
    }

    override fun m(line: Int): Int {
        return (delegate as StringKeyRow).getLineStart(line)
    }

    override fun k(line: Int): Int {
        return Conversions.roundToInt((delegate as StringKeyRow).paragraphs.getLineBottom(line))
    }


    override fun u(line: Int): Int {
        val paragraphs = (delegate as StringKeyRow).paragraphs
        paragraphs.requireLineIndex(line)
        val infos = paragraphs.paragraphInfoList
        // Finds the paragraph that holds this line and reports 1 when its layout ellipsizes the
        // line, asked by the line's index within that paragraph.
        val info = infos[AppContainer.findParagraphByLine(line, infos)] as HomeTab
        val layout = info.paragraph.textLayout.layout
        if (layout.getEllipsisCount(line - info.startLineIndex) > 0) {
            return 1
        }
        return 0
    }

    override fun p(): Int? {
        return null
    }

    override fun n(): Int {
        return (delegate as StringKeyRow).paragraphs.lineCount
    }

    override fun r(line: Int): Int {
        return (delegate as StringKeyRow).paragraphs.getLineEnd(line, true)
    }

    constructor(encodedParametersBuilder: GlobalTtsOverlay) {
        this.kind = 3
        this.delegate = encodedParametersBuilder
        // guarded mirrors the builder's case-insensitivity, which isCaseInsensitive returns.
        this.guarded = encodedParametersBuilder.isCaseInsensitive()
    }

    constructor(delegate: DirectionAlgorithm?, mode: Boolean) : this(kind = 10, delegate) {
        this.guarded = mode
    }

    constructor(kind: Int) {
        // Only kind 14 gets the main-looper Handler that dispatchRelease posts to. Any other value
        // resets to kind 0 with no delegate.
        if (kind == 14) {
            this.kind = kind
            this.delegate = Handler(Looper.getMainLooper(), MessageCallback(2))
        } else {
            this.kind = 0
            this.delegate = null
            this.guarded = false
        }
    }

    override fun appendInt(source: IndexSource, mode: Int) {
        (delegate as StringBuilder).run {
            // The first value is written without a leading separator.
            if (guarded) {
                guarded = false
            } else {
                this.append(", ")
            }
            this.append(mode)
        }
    }
}
