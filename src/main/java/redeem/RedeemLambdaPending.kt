package redeem

import android.app.RemoteAction
import android.view.textclassifier.TextClassification
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import confirm.RedeemConfirmContent

/** Kinds 0-11 of RedeemLambda, which nothing in the app builds (the only builder, TrialDownloadingDialog, uses kind 12);
 * moved out unchanged: they are copies of Compose and kotlinx.coroutines internals (g1, p0, s1, u0, tw, yw ...) and need
 * classes that exist nowhere. */
private class RedeemLambdaPending(@JvmField val kind: Int, @JvmField val target: Any?) {
    fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val activity = target as RedeemBookActivity
                val composer = p1 as g1.o_2
                val changed = p2 as Int
                // shouldRun is false only when the low two bits of changed are exactly 2; for
                // example 6 and 3 is 2, giving false, while 7 and 3 is 3, giving true.
                val shouldRun = (changed and 3) != 2
                val impl = composer as g1.t_2
                if (impl.P(changed and 1, shouldRun)) {
                    val uiState = activity.uiState
                    // callbacks are remembered and only rebuilt when their receiver changes
                    val activityChanged = impl.i(activity)
                    var onBack = impl.M()
                    val empty = g1.n_2.a
                    // A stored value identical to the empty marker means nothing was stored yet,
                    // so the lambda is built and stored even when activity is unchanged.
                    if (activityChanged || onBack === empty) {
                        onBack = { activity.finish() }
                        impl.j0(onBack)
                    }
                    // Each callback checks its own receiver, so a new view model rebuilds
                    // onInputChange and onSubmit but leaves onBack as stored.
                    val inputViewModel = activity.viewModel
                    val inputViewModelChanged = impl.i(inputViewModel)
                    var onInputChange = impl.M()
                    if (inputViewModelChanged || onInputChange === empty) {
                        onInputChange = inputViewModel::onInputChange
                        impl.j0(onInputChange)
                    }
                    val submitViewModel = activity.viewModel
                    val submitViewModelChanged = impl.i(submitViewModel)
                    var onSubmit = impl.M()
                    if (submitViewModelChanged || onSubmit === empty) {
                        onSubmit = submitViewModel::submit
                        impl.j0(onSubmit)
                    }
                    RedeemBookScreen(
                        uiState,
                        onBack as () -> Unit,
                        onInputChange as (String) -> Unit,
                        onSubmit as () -> Unit,
                        impl,
                        0,
                    )
                } else {
                    impl.S()
                }
                Unit
            }
            1 -> {
                val dialog = target as ComposeDialog
                val composer = p1 as g1.o_2
                val changed = p2 as Int
                val shouldRun = (changed and 3) != 2
                val impl = composer as g1.t_2
                if (impl.P(1 and changed, shouldRun)) {
                    RedeemConfirmContent(
                        dialog.uiState.value as RedeemBookUiState,
                        dialog.onConfirm,
                        dialog.onClose,
                        impl,
                        0,
                    )
                } else {
                    impl.S()
                }
                Unit
            }
            2 -> {
                val value = target as a1.x1_2
                val composer = p1 as g1.o_2
                p2 as Int
                p0.n0_2.k(value, composer, g1.i_2.J(1))
                Unit
            }
            3 -> {
                val handler = target as p0.z0_2
                p1 as o2.x_2
                handler.e((p2 as a2.b_2).a)
                Unit
            }
            4 -> {
                val content = target as p0.p1_2
                val composer = p1 as g1.o_2
                p2 as Int
                content.a(composer, g1.i_2.J(1))
                Unit
            }
            5 -> {
                val index = target as HashMap<Any?, Any?>
                val character = p1 as Char
                val values = p2 as List<*>
                // The bucket set is created and stored on first use of a character, so later calls
                // for the same character add to that same set.
                var bucket = index[character]
                if (bucket == null) {
                    bucket = HashSet<Any?>()
                    index[character] = bucket
                }
                ws.v_2.R(ws.j0_2.G(lg.b_2.x(character), values), bucket as Collection<*>)
                Unit
            }
            6 -> {
                val observer = target as s1.u_2
                val changes = p1 as Set<*>
                p2 as s1.f_2
                val pending = observer.b
                // merges the new change set into the pending notifications
                while (true) {
                    val previous = pending.get()
                    val next: Collection<*>
                    if (previous == null) {
                        next = changes
                    } else if (previous is Set<*>) {
                        next = iy.d_2.z(arrayOf<Set<*>>(previous, changes))
                    } else {
                        if (previous !is List<*>) {
                            g1.u_2.b("Unexpected notification")
                            throw a3.e_2()
                        }
                        next = ws.q_2.concat(iy.d_2.y(changes), previous)
                    }
                    // The CAS is retried while pending still holds previous; once another thread
                    // replaces it, the outer loop rebuilds next from the newer value, so no change
                    // set is dropped.
                    do {
                        if (pending.compareAndSet(previous, next)) {
                            // Notification is scheduled only after the merged value has been
                            // published.
                            if (observer.c()) {
                                observer.a.invoke(ro.e0_2(1, observer))
                            }
                            return Unit
                        }
                    } while (pending.get() === previous)
                }
            }
            7 -> {
                val item = target as s0.d_2
                val composer = p1 as g1.o_2
                p2 as Int
                val impl = composer as g1.t_2
                impl.Y(666084174)
                val label = item.b
                impl.q(false)
                label
            }
            8 -> {
                val classification = target as TextClassification
                val composer = p1 as g1.o_2
                p2 as Int
                u0.s.a(classification, composer)
            }
            9 -> {
                val action = target as RemoteAction
                val composer = p1 as g1.o_2
                p2 as Int
                u0.s.c(action, composer)
            }
            10 -> {
                val collector = target as xw.s
                var count = p1 as Int
                val element = p2 as at.f_2
                val key = element.key
                val current = collector.b.a0(key)
                // For this key the element's job chain is walked up to check it against the
                // collector's own job, not compared by identity.
                if (key === tw.y_2.b) {
                    // emissions must come from the collecting coroutine's job or one of its scope children
                    val expected = current as tw.f1_2?
                    var job = element as tw.f1_2?
                    while (true) {
                        if (job == null) {
                            break
                        }
                        // The walk stops at the expected job or at the first job that is not a
                        // yw.q_2; only yw.q_2 jobs are stepped past through their handle's parent.
                        if (job === expected || job !is yw.q_2) {
                            break
                        }
                        val handle = tw.p1_2.b.get(job) as tw.o_2?
                        if (handle != null) {
                            job = handle.parent
                            continue
                        }
                        // Without a handle there is no parent, so job becomes null, which passes
                        // only when expected is also null.
                        job = null
                    }
                    if (job !== expected) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + job + ", expected child of " + expected + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'",
                        )
                    }
                    // A missing job on both sides passes the check but adds nothing to the count.
                    if (expected != null) {
                        count++
                    }
                } else if (element !== current) {
                    // Once set, later increments leave the count far below zero, so a single
                    // mismatch keeps the result negative.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                count
            }
            11 -> {
                val content = target as z.g0_2
                val composer = p1 as g1.o_2
                p2 as Int
                content.a(composer, g1.i_2.J(1))
                Unit
            }
            else -> throw IllegalArgumentException("RedeemLambda kind $kind")
        }
    }
}
