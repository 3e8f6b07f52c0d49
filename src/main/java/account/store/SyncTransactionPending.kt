package account.store

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.menu.s
import app.diagnostics2.AppStateTracker
import app.diagnostics2.ErrorContext

/** Members of SyncTransaction that nothing in the app calls; moved out unchanged: kinds 3 to 5 (nothing builds SyncTransaction with them) are copies of Compose saveable-registry, context-menu and fragment view-binding internals, and the last branch (kinds 6 and up, built nowhere) needs app.diagnostics2.ErrorContext, which exists nowhere. */
private class SyncTransactionPending(
    val subject: Any?,
    val target: Any?,
    val owner: Any?,
    val kind: Int,
) {
    fun invoke(arg: Any?): Any? {
        return when (kind) {
            3 -> {
                val holder = subject as r1.c_2
                val registry = owner as r1.h_2
                val key = target
                val registries = holder.b
                // A key may be registered only once, and a repeat throws before any holder state
                // changes.
                if (registries.b(key)) {
                    throw IllegalArgumentException("Key $key was used multiple times ")
                }
                holder.a.remove(key)
                registries.m(key, registry)
                // This kind returns the value of this call, not Unit.
                d6.b_2(holder, key, registry, 2)
            }

            4 -> {
                val menuItems = subject as s0.c_2
                val context = target as Context
                val menuState = owner as s0.g_2
                val builder = arg as c0.e_2
                val items = menuItems.a
                // Items of any type not checked below are skipped.
                for (index in 0 until items.size) {
                    val item = items[index]
                    if (item is s0.d_2) {
                        val label = oq.a_2(7, item)
                        // An item whose c is 0 gets no leading icon.
                        val leadingIcon = if (item.c == 0) {
                            null
                        } else {
                            o1.j_2(u0.k_2(0, item), -1930700965, true)
                        }
                        c0.e_2.b(builder, label, leadingIcon, px.z_2(7, item, menuState), 6)
                    } else if (item is s0.h_2) {
                        // This item type is added only on API 28 and later and is skipped on older
                        // versions.
                        if (Build.VERSION.SDK_INT >= 28) {
                            s.f(builder, context, item)
                        }
                    } else if (item is s0.f_2) {
                        builder.a.add(c0.b_2.b)
                    }
                }
                Unit
            }

            5 -> {
                val update = subject as (n7.a_2) -> Unit
                val fragment = target as Fragment?
                val context = owner as Context
                val view = arg as View
                // The view's binding_reference tag must hold the binding, or the cast fails.
                update.invoke(view.getTag(com.pelnetec.talnenia.R.id.binding_reference) as n7.a_2)
                var fragmentManager: FragmentManager? = null
                val group = view as? ViewGroup
                // A view that is not a ViewGroup gets only the binding update.
                if (group != null) {
                    // The fragment's child manager comes first. Without a fragment, the activity's
                    // manager is used when the context is a FragmentActivity, and otherwise the
                    // value is null.
                    fragmentManager = fragment?.childFragmentManager
                        ?: (context as? FragmentActivity)?.supportFragmentManager
                    v3.j_2.i(group, rm.m(18, fragmentManager))
                }
                Unit
            }

            // Fills an analytics record with the trigger, context and device state
            else -> {
                val event = subject as String
                val context = target as ErrorContext
                val appStateTracker = owner as AppStateTracker
                val e = arg as MutableMap<String, Any?>
                e["e_trigger"] = event
                // Context attributes are added after the trigger, so an attribute named e_trigger
                // replaces it.
                e.putAll(context.attributes)
                val deviceStatus = appStateTracker.deviceStatusReader
                // A usable space of 0 or less leaves the field out. Example: 5368709120 bytes
                // gives 5120 MB.
                deviceStatus.context.filesDir.usableSpace.takeIf { it > 0 }
                    ?.let { usableSpace ->
                        e["n_free_disk_mb"] = usableSpace / (1024 * 1024)
                    }
                deviceStatus.footprintMb()?.let { memory ->
                    e["n_footprint_mb"] = memory.toLong()
                }
                deviceStatus.thermalStatus()?.let { thermal ->
                    e["e_thermal"] = thermal
                }
                // Recorded as false when the power service is unavailable.
                e["b_low_power"] = deviceStatus.context.getSystemService(PowerManager::class.java)?.isPowerSaveMode == true
                Unit
            }
        }
    }
}
