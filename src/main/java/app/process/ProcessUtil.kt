/*
 * Lists the running processes that share the app's uid as ProcessInfo objects and picks out the
 * calling process. getRunningProcesses queries ActivityManager and maps each matching entry
 * through ProcessInfoBuilder. getCurrentProcess searches that list by pid and, when nothing
 * matches, builds an entry from the platform's process name.
 */
package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import model.ProcessInfo
import model.ProcessInfoBuilder

object ProcessUtil {

    @JvmStatic
    fun getRunningProcesses(context: Context): ArrayList<ProcessInfo> {
        val info = context.applicationInfo
        val uid = info.uid
        val packageName = info.processName

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        // A missing ActivityManager or a null process list both give an empty list, so the result
        // is empty rather than null.
        val processInfoList: MutableList<ActivityManager.RunningAppProcessInfo> =
            manager?.runningAppProcesses?.toMutableList() ?: mutableListOf()

        // Only entries whose uid equals this app's uid are kept, and isCurrentProcess is true only
        // for the entry whose pid equals Process.myPid(). A null processName on any kept entry
        // throws NullPointerException and aborts the whole call.
        return processInfoList.filter {
            it.uid == uid
        }.mapTo(ArrayList()) {
            val processName = it.processName ?: throw NullPointerException("Null processName")
            ProcessInfoBuilder().apply {
                this.processName = processName
                pid = it.pid
                importance = it.importance
                isCurrentProcess = it.pid == Process.myPid()
            }.build()
        }
    }

    /**
     * Runs a full getRunningProcesses query on every call and returns the first entry whose pid
     * matches the caller's.
     */
    fun getCurrentProcess(context: Context): ProcessInfo {
        val pid = Process.myPid()
        // Falls back to an entry built from the platform's process name when this pid is not listed
        return getRunningProcesses(context).firstOrNull { it.pid == pid }
            ?: ProcessInfoBuilder().apply {
                // Above TIRAMISU the name comes from Process.myProcessName, asserted non-null.
                // From P upward it comes from Application.getProcessName, or "" when that returns
                // null. Below P the name is "".
                processName = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    Process.myProcessName()!!
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Application.getProcessName() ?: ""
                } else ""
                this.pid = pid
                importance = 0
                isCurrentProcess = false
            }.build()
    }
}
