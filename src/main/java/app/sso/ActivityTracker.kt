/*
 * Tracks which activities are started and turns changes in that set into foreground and background
 * transitions. The start, stop and destroy callbacks update a weakly keyed set, then pick a
 * DisplayMode from its new size and the shared foreground flag. dispatchState flips the flag and,
 * when a session manager can be obtained, either notifies it or runs its background callbacks.
 */
package app.sso

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.integrity.AppStartupState
import app.locks.SyncLock
import app.records.RecordFactoryC
import app.tts4.SdkInitializer
import java.util.Collections
import java.util.WeakHashMap

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Backed by a WeakHashMap, so an activity that is never stopped or destroyed does not stay
     * reachable through this set.
     */
    val activities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())
    var foreground = false

    override fun onActivityStarted(activity: Activity) {
        // Only a newly added activity can cause a transition; the set is non-empty after add, so a
        // start gives Foreground while the flag is false and None otherwise, e.g. a second
        // activity starting while foreground gives None.
        if (activities.add(activity)) {
            dispatchState(
                when {
                    activities.size > 0 && !foreground -> DisplayMode.Foreground
                    activities.size == 0 && foreground -> DisplayMode.Background
                    else -> DisplayMode.None
                }
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {
        removeActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        removeActivity(activity)
    }

    /**
     * Shared by stop and destroy: remove returns false for an activity already removed, so a stop
     * followed by a destroy dispatches only once.
     */
    fun removeActivity(activity: Activity) {
        if (activities.remove(activity)) {
            val size = activities.size
            val wasForeground = foreground
            // When the last activity stops during a configuration change such as rotation, the
            // mode is None and the flag stays true, so the recreated activity's start also gives
            // None.
            val changingConfigurations = activity.isChangingConfigurations
            dispatchState(
                when {
                    size > 0 && !wasForeground -> DisplayMode.Foreground
                    size == 0 && wasForeground && !changingConfigurations -> DisplayMode.Background
                    else -> DisplayMode.None
                }
            )
        }
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
    }

    fun dispatchState(mode: DisplayMode) {
        when (mode) {
            DisplayMode.Foreground -> {
                foreground = true
                // The session manager is fetched only while AppStartupState.isReady is false;
                // otherwise, or when getInstance throws RecordFactoryC, nothing is notified but
                // the flag is still set.
                val sessionManager = if (!AppStartupState.isReady) {
                    try {
                        SdkInitializer.getInstance().sessionManager
                    } catch (e: RecordFactoryC) {
                        null
                    }
                } else {
                    null
                }
                sessionManager?.notifySessionChanged()
            }

            DisplayMode.Background -> {
                foreground = false
                val sessionManager = if (!AppStartupState.isReady) {
                    try {
                        SdkInitializer.getInstance().sessionManager
                    } catch (e: RecordFactoryC) {
                        null
                    }
                } else {
                    null
                }
                if (sessionManager != null) {
                    val registry = sessionManager.hooks.onBackground
                    val lock = registry.lock as SyncLock
                    // Snapshot the callbacks under the lock, then run them outside it.
                    lock.lock()
                    // The copy follows the map's iteration order, so callbacks run in that order.
                    val callbacks = try {
                        (registry.callbacks as LinkedHashMap<*, *>).values.toList()
                    } finally {
                        lock.unlock()
                    }
                    for (callback in callbacks) {
                        (callback as Function0<*>).invoke()
                    }
                }
            }

            DisplayMode.None -> Unit
        }
    }
}
