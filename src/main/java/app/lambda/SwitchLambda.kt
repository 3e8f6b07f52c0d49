/*
 * A single Function1 implementation picks one of many unrelated bodies by the integer kind. Each
 * body reads its two captured values, A and B, and usually the call argument. Every invoke casts
 * A, B and the argument to the types that branch expects, so a kind paired with the wrong values
 * fails with ClassCastException only when the lambda is invoked. Most branches return Unit; branch
 * 4 returns a Boolean, branches 17 and 18 return a DisposeAction, and a few others return whatever
 * their last expression yields.
 */
package app.lambda

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.Choreographer
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.pelnetec.talnenia.ui.reader.readium.DisposeAction
import io.sentry.android.replay.capture.k_2
import io.sentry.android.replay.capture.q_2
import io.sentry.d1_2
import java.io.File
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/**
 * Single-argument lambda shared by several call sites: [kind] selects the body that runs,
 * [A] and [B] hold the values it captured.
 */
class SwitchLambda(
    @JvmField val kind: Int,
    @JvmField val A: Any?,
    @JvmField val B: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Builds the masking lambda, kind 4, with the recorder stored as A and the canvas as B.
     */
    constructor(
        recorder: io.sentry.android.replay.r,
        list: ArrayList<*>,
        canvas: Canvas,
    ) : this(4, recorder, canvas)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?): Any? {
        // Any kind outside 0 to 25 falls to the else branch instead of failing.
        return when (this.kind) {
            0 -> {
                val cache = this.A as ay.i_2
                val editor = this.B as ay.d_2
                // The editor call holds the cache's monitor, so it cannot overlap other code that
                // synchronizes on the same cache object.
                synchronized(cache) {
                    editor.h()
                }
                Unit
            }
            1 -> {
                // Branches 1 and 2 call the same static helper with the argument, A, zero offsets
                // and the constant 4; they differ only in which field of B supplies the fifth
                // argument.
                s2.o1_2.t(it as s2.o1_2, this.A as s2.p1_2, 0, 0, (this.B as b2.r).o, 4)
                Unit
            }
            2 -> {
                s2.o1_2.t(it as s2.o1_2, this.A as s2.p1_2, 0, 0, (this.B as b2.v0_2).A, 4)
                Unit
            }
            3 -> {
                val view = this.A as e1.w0_2
                // The view is added to its container with index n before it receives the layout
                // direction from B.
                view.m_2.addView(view, view.n)
                view.h(this.B as androidx.compose.ui.unit.LayoutDirection)
                e.b_2(1, view)
            }
            4 -> {
                // Masks a view node by painting rounded rects over its bounds or over each text line.
                val node = it as io.sentry.android.replay.viewhierarchy.f_2
                val recorder = this.A as io.sentry.android.replay.r
                val paint = recorder.g
                val bounds = node.e
                // A node is masked only when d is set and both a and b are positive; any other
                // node skips drawing and the branch still returns true.
                if (node.d && node.a > 0 && node.b > 0) {
                    if (bounds == null) {
                        // A node that qualifies but has no bounds returns false, the only path in
                        // this branch that does.
                        return false
                    }
                    val pair: Pair<*, *>
                    // For this node type the fill colour is sampled from the screen: the bounds
                    // are mapped through the lazy matrix, that bitmap region is drawn scaled down
                    // into a 1x1 destination, and the pixel at (0,0) of the lazy bitmap becomes
                    // the colour.
                    if (node is io.sentry.android.replay.viewhierarchy.d_2) {
                        val rects = iy.d_2.y(bounds)
                        val bitmap = recorder.i
                        val rect = Rect(bounds)
                        val scaled = RectF(rect)
                        ((recorder.k as kotlin.Lazy<*>).getValue() as Matrix).mapRect(scaled)
                        scaled.round(rect)
                        ((recorder.j as kotlin.Lazy<*>).getValue() as Canvas).drawBitmap(bitmap, rect, Rect(0, 0, 1, 1), null)
                        val sampled: Int = ((recorder.h as kotlin.Lazy<*>).getValue() as Bitmap).getPixel(0, 0)
                        pair = Pair(rects, sampled)
                    } else if (node is io.sentry.android.replay.viewhierarchy.e_2) {
                        var color = -16777216
                        val layout = node.g
                        // A text colour from the layout takes precedence over node.h; when both
                        // are null the default colour stays.
                        val textColor = layout?.p() ?: node.h
                        if (textColor != null) {
                            color = textColor
                        }
                        val paddingLeft = node.i
                        val paddingTop = node.j
                        val rects: List<*>
                        if (layout == null) {
                            rects = iy.d_2.y(bounds)
                        } else {
                            val lines = ArrayList<Rect>()
                            val lineCount = layout.n()
                            for (line in 0 until lineCount) {
                                // Each line rect starts at the x of the line's first offset and
                                // ends at the x of the end offset minus the trimmed count, plus
                                // one when any were trimmed; for example, end offset 10 with 2
                                // trimmed measures offset 9.
                                val startX = layout.i(line, layout.m(line)).toInt()
                                val trimmed = layout.u(line)
                                var endOffset = layout.r(line)
                                var endX = layout.i(line, endOffset - trimmed + (if (trimmed > 0) 1 else 0)).toInt()
                                // If that end position is 0 while the end offset is positive, the
                                // x of the previous offset plus one is used instead.
                                if (endX == 0 && endOffset > 0) {
                                    endOffset--
                                    endX = layout.i(line, endOffset).toInt() + 1
                                }
                                val lineTop = layout.g(line)
                                val lineBottom = layout.k(line)
                                val rect = Rect()
                                // Layout-relative positions are moved into screen space by adding
                                // the bounds origin and padding. For example, bounds.top 100,
                                // padding 8, lineTop 20 and lineBottom 40 give top 128 and bottom
                                // 148.
                                rect.left = bounds.left + paddingLeft + startX
                                rect.right = endX - startX + rect.left
                                rect.top = bounds.top + paddingTop + lineTop
                                rect.bottom = lineBottom - lineTop + rect.top
                                lines.add(rect)
                            }
                            rects = lines
                        }
                        pair = Pair(rects, color)
                    } else {
                        pair = Pair(iy.d_2.y(bounds), -16777216)
                    }
                    val rectList = pair.first as List<*>
                    val colorValue = (pair.second as Number).toInt()
                    ((paint as kotlin.Lazy<*>).getValue() as Paint).color = colorValue
                    val canvas = this.B as Canvas
                    for (rect in rectList) {
                        canvas.drawRoundRect(RectF(rect as Rect), 10.0f, 10.0f, (paint as kotlin.Lazy<*>).getValue() as Paint)
                    }
                    recorder.b.getReplayController().javaClass
                }
                true
            }
            5 -> {
                val segment = it as io.sentry.android.replay.capture.m
                val strategy = this.A as io.sentry.android.replay.capture.h_2
                // Segments already queued are sent first, with a 100 ms pause after each, so they
                // reach the hub ahead of the new segment.
                val pending = strategy.v
                val hub = strategy.s
                var queued = ws.v_2.X(pending) as k_2?
                while (queued != null) {
                    k_2.a(queued, hub)
                    queued = ws.v_2.X(pending) as k_2?
                    Thread.sleep(100L)
                }
                // Only a segment of type k_2 is sent, and its timestamp is then passed to the
                // callback in B; any other result skips both steps.
                if (segment is k_2) {
                    k_2.a(segment, hub)
                    val timestamp = segment.a.u
                    (this.B as androidx.fragment.app.r).invoke(timestamp)
                }
                Unit
            }
            6 -> {
                val event = it as io.sentry.rrweb.b_2
                // Events whose timestamp is at or after the Date in A are added to B, so an equal
                // timestamp is kept.
                if (event.b >= (this.A as Date).time) {
                    (this.B as ArrayList<Any?>).add(event)
                }
                Unit
            }
            7 -> {
                val segment = it as io.sentry.android.replay.capture.m
                val strategy = this.A as q_2
                if (segment is k_2) {
                    k_2.a(segment, strategy.s)
                }
                // The strategy call and the file helper run whether or not a segment was sent.
                strategy.m(-1)
                st.g0_2.j(this.B as File)
                Unit
            }
            8 -> {
                val span = it as d1_2
                // The domain name is set even when null, but addresses are recorded only when the
                // list is non-empty.
                span.n(this.A as String?, "domain_name")
                val addresses = this.B as List<*>
                if (!addresses.isEmpty()) {
                    span.n(ws.q_2.w0(addresses, null, null, null, io.sentry.okhttp.c_2.i, 31), "dns_addresses")
                }
                Unit
            }
            9 -> {
                // The optional first function runs before the required one, and both receive the
                // same argument.
                val before = this.A as Function1<Any?, Any?>?
                before?.invoke(it)
                (this.B as Function1<Any?, Any?>).invoke(it)
                Unit
            }
            10 -> {
                val event = it as MotionEvent
                val interceptor = this.B as o2.e0_2
                // Only a down event sets the dispatch state, from the interceptor's Boolean
                // result; later events are still passed to the interceptor, but their result is
                // ignored.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    val state = this.A as xx.c_2
                    state.c = if (interceptor.a.invoke(event) as Boolean) o2.c0_2.Dispatching else o2.c0_2.NotDispatching
                } else {
                    interceptor.a.invoke(event)
                }
                Unit
            }
            11 -> {
                val builder: cu.b_2 = it as cs.q_2
                // The builder receives A first and then the value produced by B.
                builder.C0(this.A as cs.r)
                builder.C0((this.B as es.d_2).c())
                Unit
            }
            12 -> {
                // The branch reacts only when the argument equals the name of the file in A, so a
                // null argument never matches.
                if ((it as String?) == (this.A as File).name) {
                    val channel: vw.a0_2 = this.B as vw.x_2
                    val result = channel.q(Unit)
                    // When the immediate attempt to send Unit returns a vw.p_2 result, tw.d0_2.G
                    // is called with a block built from the channel and Unit.
                    if (result is vw.p_2) {
                        (tw.d0_2.G(at.i_2.a, v0.j_2(channel, Unit, null, 3)) as vw.q_2).a
                    }
                }
                Unit
            }
            13 -> {
                // Fails every update still queued once the scope is gone.
                val cause = it as Throwable?
                (this.A as androidx.fragment.app.r).invoke(cause)
                // The callback in A is told first, and queue.m(false, cause) then runs before the
                // queue is drained.
                val queue = (this.B as a8.i_2).c as vw.j_2
                queue.m(false, cause)
                do {
                    // The loop repeats until the queue yields null. Each message is completed with
                    // the cause, or with a new CancellationException when the cause is null.
                    val message = vw.q_2.a(queue.e())
                    if (message != null) {
                        (message as p5.j0_2).b.p0(
                            cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                        )
                    }
                } while (message != null)
                Unit
            }
            14 -> {
                val builder = it as yx.z_2
                (this.A as Function1<Any?, Any?>).invoke(builder)
                (this.B as p0.u_2).invoke(builder)
                Unit
            }
            15 -> {
                (it as s2.o1_2).i(this.A as s2.p1_2, 0, 0, (this.B as u1.u_2).o)
                Unit
            }
            16 -> {
                val cause = it as Throwable?
                val holder = this.A as x3.h_2
                // There are three outcomes. Cancellation cancels the future, any other failure
                // goes to k, and success hands B's K() result to j. In each case d is set, and a,
                // b and c are cleared only when that future call returns true.
                if (cause != null) {
                    if (cause is CancellationException) {
                        holder.d = true
                        val future = holder.b
                        if (future != null && future.b.cancel(true)) {
                            holder.a = null
                            holder.b = null
                            holder.c = null
                        }
                    } else {
                        holder.d = true
                        val future = holder.b
                        if (future != null && future.b.k(cause)) {
                            holder.a = null
                            holder.b = null
                            holder.c = null
                        }
                    }
                } else {
                    val value = (this.B as tw.h0_2).K()
                    holder.d = true
                    val future = holder.b
                    if (future != null && future.b.j(value)) {
                        holder.a = null
                        holder.b = null
                        holder.c = null
                    }
                }
                Unit
            }
            17 -> {
                val context = this.A as Context
                // Callbacks are registered on the application context rather than on the given
                // one. The returned DisposeAction carries the original context and the callbacks,
                // with kind 9 here and 10 in the next branch.
                val applicationContext = context.applicationContext
                val callbacks = this.B as v2.j0_2
                applicationContext.registerComponentCallbacks(callbacks)
                DisposeAction(9, context, callbacks)
            }
            18 -> {
                val context = this.A as Context
                val applicationContext = context.applicationContext
                val callbacks = this.B as v2.k0_2
                applicationContext.registerComponentCallbacks(callbacks)
                DisposeAction(10, context, callbacks)
            }
            19 -> {
                v2.p1_2(this.A as y0.q_2, d00.h_2(26, this.B as v2.m0_2))
            }
            20 -> {
                val registry = this.A as v2.p1_2
                // Under the registry's lock, e is set, each live session's handle is passed to
                // a(handle) and then nulled, and d is cleared. Entries whose get() returns null
                // are skipped. B's holder is reset only after the lock is released.
                synchronized(registry.c) {
                    registry.e = true
                    val observers = registry.d
                    val content = observers.a
                    val size = observers.c
                    for (index in 0 until size) {
                        val session = (content[index] as u2.d2_2).get() as k3.n_2?
                        if (session != null) {
                            val handle = session.b
                            if (handle != null) {
                                session.a(handle)
                                session.b = null
                            }
                        }
                    }
                    registry.d.g()
                }
                val sessionHolder = (this.B as v2.m0_2).b
                sessionHolder.b.set(null)
                sessionHolder.a.f()
                Unit
            }
            21 -> {
                val dispatcher = this.A as v2.p0_2
                val callback = this.B as v2.q0_2
                // The removal is guarded by the lock object e of the dispatcher.
                synchronized(dispatcher.e) {
                    dispatcher.g.remove(callback)
                }
                Unit
            }
            22 -> {
                ((this.A as g1.e_2).b as Choreographer).removeFrameCallback(this.B as v2.q0_2)
                Unit
            }
            23 -> {
                val owners = it as v2.l
                val content = this.B as Function2<*, *, *>
                val composition = this.A as v2.x2
                // Nothing happens once c is set. Otherwise the content is stored in e. On the
                // first call the lifecycle is saved and the composition is added as its observer.
                // On later calls the content is pushed into the composition only if the lifecycle
                // is at least CREATED.
                if (!composition.c) {
                    val lifecycle: Lifecycle = owners.a.lifecycle
                    composition.e = content
                    if (composition.d == null) {
                        composition.d = lifecycle
                        lifecycle.addObserver(composition)
                    } else if ((lifecycle as LifecycleRegistry).currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        val original = composition.b
                        val setter = v2.w2(composition, content, 1)
                        original.B(o1.j_2(setter, 1330788943, true))
                    }
                }
                Unit
            }
            24 -> {
                (this.A as u2.f0_2).A0((it as u1.q_2).d(this.B as u1.q_2))
                Unit
            }
            25 -> {
                // The position provider is set before m() runs.
                val popup = this.A as w3.z_2
                popup.setPositionProvider(this.B as w3.c0_2)
                popup.m()
                w3.h_2()
            }
            else -> {
                (it as s2.o1_2).i(this.A as s2.p1_2, 0, 0, (this.B as y.m0_2).c.p())
                Unit
            }
        }
    }
}
