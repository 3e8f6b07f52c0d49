/**
 * Kinds of app.dispatch3.SwitchFunction that nothing in the app builds (no SwitchFunction(kind) call with
 * these kinds; kind 27 is built only in app/util8/BaseValuePending.kt, itself out of the build), moved out
 * unchanged so the rest of the class compiles. They copy library internals (Compose runtime and layout,
 * Navigation state saving, kotlinx-serialization, Play services, Stripe) or need classes that exist nowhere
 * (EventNameTable, MessageFieldsWriter, images.loadImage ...).
 */
package app.dispatch3

import android.app.Activity
import android.os.Bundle
import android.os.CancellationSignal
import android.widget.ImageView
import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.link.utils.AnimationsKt
import com.pelnetec.talnenia.R
import app.diagnostics2.LogLevel2
import app.diagnostics2.ReportType
import diagnostics.logWithDefaults
import g1.i1_2
import g1.j1_2
import app.dispatch4.a2_2
import images.loadImage
import k0.c1_2
import reporting.EventNameTable
import reporting.MessageFieldsWriter
import kotlinx.serialization.builtins.nullable

// was: class SwitchFunction(@JvmField val kind: Int) : Function2<Any?, Any?, Any?>
private class SwitchFunctionPending(val kind: Int) {
    fun invoke(p0: Any?, p1: Any?): Any? {
        when (kind) {
            0 -> {
                val it = p1 as l
                return it.a
            }
            1 -> {
                val it = p1 as q3.e_2
                return it.a
            }
            2 -> {
                val scope = p0 as r1.a_2
                val it = p1 as q3.s
                return iy.d_2.e(arrayOf(h0_2.a(q3.r(it.a), j0_2.e, scope), it.b))
            }
            3 -> {
                val it = p1 as q3.r
                return it.a
            }
            4 -> {
                val signal = p0 as CancellationSignal
                val callback = p1 as Function0<*>
                ux.a_2.j(signal, callback)
                return Unit
            }
            5 -> {
                val composer = p0 as g1.o_2
                val changed = p1 as Int
                val composerImpl = composer as g1.t_2
                // Only the low two bits of changed are read. For changed = 2 the second argument
                // is false; for 0, 1 or 3 it is true. S runs only when P returns false.
                if (!composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    composerImpl.S()
                }
                return Unit
            }
            6 -> {
                val composer = p0 as g1.o_2
                val changed = p1 as Int
                val composerImpl = composer as g1.t_2
                if (!composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    composerImpl.S()
                }
                return Unit
            }
            7 -> {
                (p0 as u2.f0_2).i = true
                return Unit
            }
            8 -> {
                val signal = p0 as CancellationSignal
                val callback = p1 as Function0<*>
                // Runs the callback unless the request was already cancelled.
                if (!e5.e_2.a(signal)) {
                    callback.invoke()
                }
                return Unit
            }
            9 -> {
                val getDimension = p0 as Int
                val layoutDirection = p1 as androidx.compose.ui.unit.LayoutDirection
                // Left-to-right gives (1 - 1) * (n / 2) = 0, and any other direction gives (1 + 1)
                // * (n / 2) = n. For example, n = 10 yields 0 for Ltr and 10 otherwise.
                return Math.round((1 + (if (layoutDirection === androidx.compose.ui.unit.LayoutDirection.Ltr) -1.0f else 1.0f)) * (getDimension / 2.0f))
            }
            11 -> {
                val insets = p0 as a2_2
                val density = p1 as s3.c_2
                return insets.b(density)
            }
            12 -> {
                val signal = p0 as CancellationSignal
                val callback = p1 as Function0<*>
                // Runs the callback unless the request was already cancelled.
                if (!e5.e_2.a(signal)) {
                    callback.invoke()
                }
                return Unit
            }
            13 -> {
                val it = p1 as j0.t_2
                return iy.d_2.z(arrayOf((it.e.b as j1_2).p(), (it.e.c as j1_2).p()))
            }
            14 -> {
                val it = p1 as j0.t_2
                return iy.d_2.z(arrayOf((it.e.b as j1_2).p(), (it.e.c as j1_2).p()))
            }
            15 -> {
                val activity = p0 as Activity
                val request = p1 as z4.j_2
                return b1.y_2(wg.k_2(), activity, request, null, 7)
            }
            16 -> {
                val eventName = p0 as String
                val attributes = p1 as Map<*, *>
                // Flattens the attribute map into alternating keys and values.
                val keyValues = ArrayList<String>()
                for (entry in attributes.entries) {
                    // Every key and value must be a String. Any other type throws
                    // ClassCastException, which stops the loop before the event is sent. An empty
                    // map sends the event name with no pairs.
                    ws.v_2.R(iy.d_2.z(arrayOf(entry.key as String, entry.value as String)), keyValues)
                }
                val kvPairs = keyValues.toTypedArray()
                tt.c_2.H(eventName, *kvPairs)
                return Unit
            }
            17 -> {
                val it = p1 as c1_2
                val data = it.b()
                // An empty result is turned into null, so callers only have to check for one kind
                // of absence.
                return if (!data.isEmpty()) data else null
            }
            18 -> {
                val it = p1 as l0.b_2
                return iy.d_2.z(arrayOf((it.d.c as j1_2).p(), b4_2.k((it.d.d as i1_2).p(), -0.5f, 0.5f), it.l()))
            }
            21 -> {
                val event = p0 as String
                val values = p1 as Map<*, *>
                val logger = LoggerHolder.instance
                // Only events with a known message are logged.
                val message = (EventNameTable.byEvent as Map<*, *>)[event] as String?
                if (message != null) {
                    // A missing resourceId falls back to an empty string, so the context is still
                    // built. The full values map is also passed to the fields writer.
                    logger.logWithDefaults(
                        "reader.drm.open",
                        ReportType.SNAPSHOT,
                        LogLevel2.INFO,
                        context = DiagnosticContext(resourceId = (values["resourceId"] as String?) ?: ""),
                        fields = MessageFieldsWriter(1, message, values)
                    )
                }
                return Unit
            }
            23 -> {
                val kClass = p0 as st.d_2
                val typeArguments = p1 as List<*>
                // The !! throws NullPointerException whenever C returns null.
                val serializersForTypes = a.a_2.C(sx.a_2.a, typeArguments, true)!!
                return a.a_2.r(kClass, serializersForTypes, l0.a_2(1, typeArguments))
            }
            24 -> {
                val kClass = p0 as st.d_2
                val typeArguments = p1 as List<*>
                val serializersForTypes = a.a_2.C(sx.a_2.a, typeArguments, true)!!
                val result = a.a_2.r(kClass, serializersForTypes, l0.a_2(2, typeArguments))
                // A null result is returned as is. Only a non-null result is passed on to C.
                if (result != null) {
                    return result.nullable
                }
                return null
            }
            25 -> {
                val imageView = p0 as ImageView
                val text = p1 as String?
                loadImage(imageView, text, R.drawable.ic_default_avatar)
                return Unit
            }
            26 -> {
                val composer = p0 as g1.o_2
                nq.b_2.e(composer, g1.i_2.J(1))
                return Unit
            }
            27 -> {
                // Saves the navigation state into a bundle; null when there is nothing to save.
                val it = p1 as n6.z_2
                val values = it.b
                val backStackStates = values.m_2
                val backQueue = values.f
                val backStackIds = values.l_2
                val navigatorNames = ArrayList<String>()
                val navigatorState = d9.b_2.g(*emptyArray<vs.l>())
                var bundle: Bundle? = null
                for (entry in ws.e0_2.X(values.s.a).entries) {
                    entry.key as String
                    entry.value as n6.l0_2
                }
                if (!navigatorNames.isEmpty()) {
                    bundle = d9.b_2.g(*emptyArray<vs.l>())
                    tt.c_2.W(navigatorState, "android-support-nav:controller:navigatorState:names", navigatorNames)
                    tt.c_2.U(bundle, "android-support-nav:controller:navigatorState", navigatorState)
                }
                if (!backQueue.isEmpty()) {
                    // The bundle is created only when a section has something to write. Each
                    // section therefore repeats this null check before it writes.
                    if (bundle == null) {
                        bundle = d9.b_2.g(*emptyArray<vs.l>())
                    }
                    val backStackList = ArrayList<Bundle>()
                    @Suppress("UNCHECKED_CAST")
                    for (backStackEntry in backQueue as Iterable<n6.i_2>) {
                        val destinationId = backStackEntry.b.b.a
                        val id = backStackEntry.f
                        val savedState = backStackEntry.h
                        var stateBundle = savedState.a()
                        val outBundle = d9.b_2.g(*emptyArray<vs.l>())
                        savedState.h.b(outBundle)
                        val backStackBundle = d9.b_2.g(*emptyArray<vs.l>())
                        tt.c_2.V("nav-entry-state:id", id, backStackBundle)
                        backStackBundle.putInt("nav-entry-state:destination-id", destinationId)
                        // A missing args bundle is replaced with an empty one, so every entry
                        // always carries the args key.
                        if (stateBundle == null) {
                            stateBundle = d9.b_2.g(*emptyArray<vs.l>())
                        }
                        tt.c_2.U(backStackBundle, "nav-entry-state:args", stateBundle)
                        tt.c_2.U(backStackBundle, "nav-entry-state:saved-state", outBundle)
                        backStackList.add(backStackBundle)
                    }
                    bundle.putParcelableArrayList("android-support-nav:controller:backStack", backStackList)
                }
                if (!backStackIds.isEmpty()) {
                    if (bundle == null) {
                        bundle = d9.b_2.g(*emptyArray<vs.l>())
                    }
                    // destIds and ids are filled in the same order, so index i in one matches
                    // index i in the other. A null id is stored as an empty string to keep both
                    // lists the same length.
                    val destIds = IntArray(backStackIds.size)
                    val ids = ArrayList<String>()
                    var i = 0
                    for (entry in backStackIds.entries) {
                        val destId = (entry.key as Number).toInt()
                        val id = entry.value as String?
                        destIds[i++] = destId
                        ids.add(id ?: "")
                    }
                    bundle.putIntArray("android-support-nav:controller:backStackDestIds", destIds)
                    tt.c_2.W(bundle, "android-support-nav:controller:backStackIds", ids)
                }
                if (!backStackStates.isEmpty()) {
                    if (bundle == null) {
                        bundle = d9.b_2.g(*emptyArray<vs.l>())
                    }
                    val backStackNames = ArrayList<String>()
                    for (entry in backStackStates.entries) {
                        val name = entry.key as String
                        val backStackList = entry.value as ws.m
                        backStackNames.add(name)
                        val stateBundles = ArrayList<Bundle>()
                        @Suppress("UNCHECKED_CAST")
                        for (backStackEntry in backStackList as Iterable<n6.j_2>) {
                            val entryState = backStackEntry.a
                            val backStackBundle = d9.b_2.g(*emptyArray<vs.l>())
                            tt.c_2.V("nav-entry-state:id", entryState.c as String?, backStackBundle)
                            backStackBundle.putInt("nav-entry-state:destination-id", entryState.b)
                            // Absent args are written as an empty bundle, matching the back queue
                            // entries above.
                            var args = entryState.d as Bundle?
                            if (args == null) {
                                args = d9.b_2.g(*emptyArray<vs.l>())
                            }
                            tt.c_2.U(backStackBundle, "nav-entry-state:args", args)
                            tt.c_2.U(backStackBundle, "nav-entry-state:saved-state", entryState.e as Bundle?)
                            stateBundles.add(backStackBundle)
                        }
                        // Each name gets its own key with the name appended. The names themselves
                        // are listed under a single key after the loop.
                        val classLoaderKey = "android-support-nav:controller:backStackStates:$name"
                        bundle.putParcelableArrayList(classLoaderKey, stateBundles)
                    }
                    tt.c_2.W(bundle, "android-support-nav:controller:backStackStates", backStackNames)
                }
                // The flag is written only when it is true. A false value adds nothing, so it
                // cannot by itself cause a bundle to be created.
                if (it.e) {
                    if (bundle == null) {
                        bundle = d9.b_2.g(*emptyArray<vs.l>())
                    }
                    bundle.putBoolean("android-support-nav:controller:deepLinkHandled", it.e)
                }
                // This is null only when the queue, ids and states are all empty and the flag is
                // false.
                return bundle
            }
            28 -> {
                return AnimationsKt.a(p0 as s3.m, p1 as s3.m)
            }
            else -> {
                val composer = p0 as g1.o_2
                oq.f_2.c(composer, g1.i_2.J(1))
                return Unit
            }
        }
        return null
    }
}
