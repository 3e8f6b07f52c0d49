/*
 * Turns pointer events, semantics scroll actions and fling start and stop calls into ScrollAction
 * coroutines, all run against one ScrollController. The init block builds that controller, the
 * nested-scroll bridge and a coroutine scope, and passes several of the created objects to Q0. The
 * pointer handler and the semantics actions are created lazily on first use while the node is
 * enabled. I0 must run before z0 handles a wheel event, because z0 requires pressState to be set.
 */
package app.scroll

import app.callbacks.u0_2
import o2.r0_2
import u2.k1_2
import u2.t1_2
import u2.w1_2

class ScrollableNode(
    flingScroll: a8.s?,
    state: ScrollingState,
    reverseDirection: Boolean,
) : u2.k_2(),
    k1_2,
    z1.y_2,
    w1_2,
    t1_2,
    u2.i_2 {
    var scrollCache: im.t_2 = DEFAULT_DISPATCH_PRIORITY_HOLDER
    var enabled = true
    var scrollOwner: a8.s? = null
    val coroutineScope: n2.d_2
    val scrollTrait: ActiveDownload
    val scrollModifier: a8.l
    val scrollEngine: ScrollController
    val scrollLayout: NestedScrollBridge
    var pressState: TtsConfig? = null

    var flinging: Boolean = false

    var wheelCallback: ShelfComposables? = null
    var wheelAction: (suspend (a2.b_2) -> a2.b_2)? = null

    var pointerHandler: r0_2? = null

    var scrollScope: vw.j_2? = null
    var flingTracker: f0.b_2? = null

    init {
        this.scrollOwner = flingScroll
        coroutineScope = n2.d_2()
        val localReceiver = ActiveDownload().also(::Q0)
        this.scrollTrait = localReceiver
        val local =
            localReceiver.let { receiver ->
                val callback = SCROLL_CALLBACK_PLACEHOLDER
                val holder = va.n_2(callback)
                val nestedDispatcher = z.u_2(holder)
                val additional = a8.l(nestedDispatcher)
                val holderA = scrollOwner
                // A supplied scrollOwner takes precedence here, but scrollModifier always keeps
                // the locally built one.
                val nestedScrollDispatcher = holderA ?: additional
                val defaultScroll =
                    ScrollController(
                        state,
                        nestedScrollDispatcher,
                        reverseDirection,
                        coroutineScope,
                    )
                defaultScroll to additional
            }
        this.scrollModifier = local.second
        this.scrollEngine = local.first
        // Built after scrollEngine is assigned, because the bridge wraps the engine.
        this.scrollLayout = NestedScrollBridge(scrollEngine)
            .also { node ->
                n2.i_2(node, coroutineScope).let(::Q0)
            }
        Q0(z1.j0_2(1, 10, null))
    }

    fun launchScroll(v: Long) {
        // Starts a mode 0 action on this node's own coroutine scope, so it takes the fling path.
        tw.d0_2.C(coroutineScope.d(), null, null, ScrollAction(this, v, 0), 3)
    }

    override fun C() {
        pointerHandler?.C()
    }

    override fun A0(properties: z1.t_2) {
        properties.d(false)
    }

    override fun I0() {
        u2.l.r(this, ScrollNodeCallback(this, 2))
        // Sets the value that z0 later asserts is non-null.
        pressState = TtsConfig.DEFAULT
    }

    override fun J0() {
        flinging = false
        if (flingTracker != null) {
            flingTracker = null
        }
    }

    override fun g0() {
        u2.l.r(this, ScrollNodeCallback(this, 2))
    }

    override fun y(semantics: c3.b0_2) {
        val enabled = enabled
        // Both actions are created once while enabled and then kept, so disabling the node later
        // does not remove them from semantics.
        if (enabled && (wheelCallback == null || wheelAction == null)) {
            wheelCallback = ShelfComposables(this, 1)
            wheelAction = { offset -> collectScrollOffset(scrollEngine, offset.a) }
        }
        val wheelCallback = wheelCallback
        if (wheelCallback != null) {
            semantics.a(c3.m.d, c3.a_2(null, wheelCallback))
        }
        val wheelAction = wheelAction
        if (wheelAction != null) {
            semantics.a(c3.m.e, wheelAction)
        }
    }

    override fun z0(
        pointerEvent: o2.o_2,
        pass: androidx.compose.ui.input.pointer.PointerEventPass,
        bounds: Long,
    ) {
        // The handler is created on the first event seen while enabled. Every later event is
        // forwarded to it, whatever enabled is at that time.
        if (enabled && pointerHandler == null) {
            val pointerCallback = u0_2(5, this)
            val handler = r0_2(null, null, null, pointerCallback)
            Q0(handler)
            pointerHandler = handler
        }
        pointerHandler?.z0(pointerEvent, pass, bounds)
        if (pass == androidx.compose.ui.input.pointer.PointerEventPass.Main &&
            pointerEvent.f == 6
        ) {
            val changes = pointerEvent.a
            // If any change reports b(), the event is left unconsumed and no scroll starts.
            if (changes.any { it.b() }) {
                return
            }
            pressState!!
            val block: s3.c_2 = u2.l.v(this).A
            // Folds every change's j value into one total, starting from 0.
            val baseVelocity: Long = changes.fold(0L) { acc, change ->
                a2.b_2.h(acc, change.j)
            }
            val velocityY: Long =
                a2.b_2.i(baseVelocity, -block.W(64))
            // Launched on E0() in mode 1, so the scroll runs through mutateScroll at UserInput
            // priority. The changes are consumed only after the launch.
            tw.d0_2.C(E0(), null, null, ScrollAction(this, velocityY, 1), 3)
            changes.forEach { it.a() }
        }
    }

    suspend fun startFling(event: ScrollStartEvent) {
        flingTracker = f0.b_2()
    }

    suspend fun settleFling(event: ScrollStopEvent) {
        if (flingTracker != null) {
            flingTracker = null
        }
        // Uses the stop event's velocity as the offset of a mode 0 ScrollAction.
        launchScroll(event.velocity)
    }

    suspend fun resetScroll() {
        if (flingTracker != null) {
            flingTracker = null
        }
        // Starts a mode 0 action with 0 as its FlingVelocity value.
        launchScroll(0L)
    }

    override fun F0(): Boolean = false
}
