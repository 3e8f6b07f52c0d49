/*
 * Bundles several startup actions into one function object, with caseIndex choosing the action
 * applied to the input. Case 0 installs an ActivityTracker so work runs after the first frame.
 * Case 1 launches work on the worker dispatcher in the app scope. Case 2 stores a readiness flag
 * on the integrity monitor. Any other index handles an IntegrityDecision: it reports the decision
 * straight to telemetry, or it gathers install facts, records them once under the monitor's lock
 * and passes the decision and any restriction to the monitor's callbacks.
 */
package app.tts4

import app.dispatchers.AppDispatchers
import android.os.Build
import callbacks.DecisionCallback
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.security.RuntimeRestrictedException
import handlers.RestrictionCallback
import instrument.DecisionReporter
import integrity.ApkCheckResult
import integrity.DecisionRecord
import integrity.InstallInfo
import integrity.InstallSourceProbe
import integrity.InstallerStatus
import integrity.IntegrityChecks
import integrity.IntegrityConfig
import integrity.IntegrityDecision
import integrity.LinkFailure
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class AppInitAction(
    val app: APP,
    val caseIndex: Int,
): (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? = when (caseIndex) {
        0 -> {
            // Runs the work once the first resumed activity has drawn a frame.
            val work = input as () -> Any?
            val drawn = AtomicBoolean()
            val listeners = LinkedHashMap<Any, Any>()
            val holder = kotlin.jvm.internal.b0_2(0)
            val tracker = ActivityTracker(drawn, listeners, app, holder, work)
            // The holder is filled only after the tracker exists, and this same holder reaches
            // every draw listener and posted runnable the tracker creates.
            holder.a = tracker
            app.registerActivityLifecycleCallbacks(tracker)
            Unit
        }
        1 -> {
            val work = input as () -> Any?
            app.appScope.launch(AppDispatchers.worker) { work() }
            Unit
        }
        2 -> {
            val flag = input as Boolean
            val monitor = app.integrityMonitor
            if (monitor != null) {
                synchronized(monitor) {
                    // The flag is stored at most once and only while a token is present, so later
                    // calls keep the first value; onReady fires only if the monitor is active at
                    // that moment.
                    if (monitor.token != null && monitor.readyFlag == null) {
                        monitor.readyFlag = flag
                        if (monitor.active) {
                            monitor.onReady(flag)
                        }
                    }
                }
            }
            Unit
        }
        else -> {
            val decision = input as IntegrityDecision
            val monitor = app.integrityMonitor
            // With no monitor, nothing is probed and the decision goes only to telemetry.
            if (monitor == null) {
                DecisionReporter.report(decision, app.telemetry)
            } else {
                // Every probe is best effort; a failing one keeps its fallback value.
                val probe = InstallSourceProbe(app)
                var installerStatus = InstallerStatus.UNAVAILABLE
                try {
                    installerStatus = probe.installerStatus()
                } catch (e: Exception) {
                } catch (e: LinkageError) {
                }
                // A thrown exception leaves "unavailable", while a call that returns null gives
                // "unknown", so the two outcomes stay distinct.
                var installerName = "unavailable"
                try {
                    val name = probe.installerName()
                    installerName = name ?: "unknown"
                } catch (e: Exception) {
                } catch (e: LinkageError) {
                }
                var apkCheck = ApkCheckResult.UNAVAILABLE
                try {
                    apkCheck = IntegrityChecks.checkApk(app.applicationInfo.sourceDir)
                } catch (e: Exception) {
                } catch (e: LinkageError) {
                }
                var expectedPackage = false
                var splitCount = 0
                try {
                    val splitSourceDirs = app.applicationInfo.splitSourceDirs
                    // A null split list counts as zero splits.
                    val length = splitSourceDirs?.size ?: 0
                    splitCount = if (length < 0) 0 else length
                } catch (e: Exception) {
                } catch (e: LinkageError) {
                }
                try {
                    // True only when the package name equals this fixed name exactly.
                    expectedPackage = app.packageName == "com.example.reader"
                } catch (e: Exception) {
                } catch (e: LinkageError) {
                }
                val installInfo = InstallInfo(installerStatus, installerName, apkCheck, splitCount, expectedPackage)
                val sdkInt = Build.VERSION.SDK_INT
                val linkFailure = app.nativeLoader.linkFailure as LinkFailure
                synchronized(monitor) {
                    // Only the first decision is recorded; a later one finds the record set and
                    // triggers neither callback.
                    if (monitor.record == null) {
                        monitor.record = DecisionRecord(decision, installInfo, sdkInt)
                        // An exception from the decision listener is swallowed so the restriction
                        // check below still runs.
                        try {
                            (monitor.decisionListener as DecisionCallback).invoke(decision, monitor.config as IntegrityConfig)
                        } catch (e: Exception) {
                        } catch (e: LinkageError) {
                        }
                        // A restriction is looked up only when the monitor holds a token, and the
                        // handler is called only when restrictionFor returns one.
                        if (monitor.token != null) {
                            val restriction: RuntimeRestrictedException? =
                                IntegrityChecks.restrictionFor(decision, installInfo, linkFailure)
                            if (restriction != null) {
                                try {
                                    (monitor.restrictionHandler as RestrictionCallback).invoke(restriction)
                                } catch (e: Exception) {
                                } catch (e: LinkageError) {
                                }
                            }
                        }
                    }
                }
            }
            Unit
        }
    }
}
