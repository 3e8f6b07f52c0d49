/*
 * Bundles several interface callbacks behind one integer kind: an image request factory, a
 * wall-clock timestamp source, a TreeSet factory, no-op scroll listeners and a value resolver. The
 * kind is fixed at construction, and only resolveValue reads it to choose which Play services
 * measurement value to read and how to cast it. The companion holds shared ValueDispatcher
 * instances, one per kind from 16 to 26, so callers choose a value source by choosing the field.
 */
package app.epub

import analytics.FlagRegistry
import analytics.FlagSupplier
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import app.constants.ChargeSource
import app.image.ImageRequestManager
import callback.Callback
import com.bumptech.glide.b_2
import com.bumptech.glide.p_2
import com.google.android.gms.internal.measurement.c7_2
import com.google.android.gms.internal.measurement.d7_2
import com.google.android.gms.internal.measurement.e7_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.l7_2
import com.google.android.gms.internal.measurement.m7_2
import com.google.android.gms.internal.measurement.n7_2
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity
import images.ImageLifecycle
import images.ManagerFactory
import images.RequestTree
import prefs.PreferenceEditor
import provider.Provider
import reflect.ObjectFactory
import scroll.ScrollListener
import signing.SignatureSource
import time.TimeSource
import time.TimeZoneProvider
import time.Timestamp
import time.Timestamps
import ui.ScreenScope
import java.util.TreeSet

/**
 * Members of ValueDispatcher that nothing in the app calls or builds (no constructor call anywhere); moved out
 * unchanged: they need Glide's and Play services measurement's internals and interfaces that exist nowhere.
 * Old class header: open class ValueDispatcher : Provider, Callback, ManagerFactory, ObjectFactory,     TimeSource, RequestTree, ScrollListener, FlagSupplier, SignatureSource
 */
private class ValueDispatcherPending {
    /**
     * Selects the resolveValue branch; no other member reads it.
     */
    private var kind: Int = 0

    /**
     * Keeps none of its four arguments, so every instance built here has kind 14.
     */
    constructor(
        scope: ScreenScope?,
        coordinator: Coordinator?,
        timeZone: TimeZoneProvider?,
        state: TaskDispatcher
    ) {
        kind = 14
    }

    /**
     * Builds a new ImageRequestManager on each call and passes the four arguments straight through
     * in the same order.
     */
    override fun build(
        imageLoader: b_2,
        lifecycle: ImageLifecycle,
        treeNode: RequestTree,
        context: Context
    ): p_2 {
        return ImageRequestManager(imageLoader, lifecycle, treeNode, context)
    }

    /**
     * Uses wall-clock time from System.currentTimeMillis, so two consecutive calls can go
     * backwards if the device clock is changed between them.
     */
    override fun now(): Timestamp {
        Timestamp.DEFAULT
        return Timestamps.fromEpochMillis(System.currentTimeMillis())
    }

    /**
     * Returns a fresh, empty TreeSet with natural ordering on each call. Any elements added later
     * must be mutually Comparable, or TreeSet throws ClassCastException.
     */
    override fun construct(): Any {
        return TreeSet<Any>()
    }

    /**
     * Both scroll callbacks accept their arguments and do nothing.
     */
    override fun onScrollLimit(
        txtW: Int,
        txtH: Int,
        bgW: Int,
        immediate: Boolean
    ) {
    }

    override fun onScrollProgress(
        txtW: Int,
        txtH: Int,
        bgW: Int,
        scrollDist: Int
    ) {
    }

    /**
     * Kinds 16 and 17 return a Boolean, 18 and 19 a Long, 20 and 21 a String, and 22 to 25 a Long
     * narrowed to Int. Every other kind, including 14 and 26, falls through to the final read.
     * Each cast throws ClassCastException if the stored value has a different type.
     */
    override fun resolveValue(): Any? {
        when (kind) {
            16 -> {
                l7_2.b.a.a as m7_2
                return n7_2.a.b() as Boolean
            }

            17 -> {
                FlagRegistry.FLAGS
                c7_2.b.a.a as d7_2
                return e7_2.a.b() as Boolean
            }

            18 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return h7_2.A.b() as Long
            }

            19 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return h7_2.f.b() as Long
            }

            20 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return h7_2.h.b() as String
            }

            21 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return h7_2.g.b() as String
            }

            22 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                // toInt keeps only the low 32 bits, so a Long above Int.MAX_VALUE wraps:
                // 4294967297 becomes 1.
                return (h7_2.j0.b() as Long).toInt()
            }

            23 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return (h7_2.r0.b() as Long).toInt()
            }

            24 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return (h7_2.i0.b() as Long).toInt()
            }

            25 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                return (h7_2.m0.b() as Long).toInt()
            }
        }
        // Default read, reached for any kind without its own case.
        FlagRegistry.FLAGS
        f7_2.b.get()
        return (h7_2.n0.b() as Long).toInt()
    }


    /**
     * Eleven shared instances, kinds 16 to 26. TYPE_26 has no case in resolveValue, so it returns
     * the default Int read.
     */
    companion object {
        @JvmField
        val TYPE_16: ValueDispatcher = ValueDispatcher(16)
        @JvmField
        val TYPE_17: ValueDispatcher = ValueDispatcher(17)
        @JvmField
        val TYPE_18: ValueDispatcher = ValueDispatcher(18)
        @JvmField
        val TYPE_19: ValueDispatcher = ValueDispatcher(19)
        @JvmField
        val TYPE_20: ValueDispatcher = ValueDispatcher(20)
        @JvmField
        val TYPE_21: ValueDispatcher = ValueDispatcher(21)
        @JvmField
        val TYPE_22: ValueDispatcher = ValueDispatcher(22)
        @JvmField
        val TYPE_23: ValueDispatcher = ValueDispatcher(23)
        @JvmField
        val TYPE_24: ValueDispatcher = ValueDispatcher(24)
        @JvmField
        val TYPE_25: ValueDispatcher = ValueDispatcher(25)
        @JvmField
        val TYPE_26: ValueDispatcher = ValueDispatcher(26)

    }
}
