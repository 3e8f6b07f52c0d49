package debug

import android.content.Context
import android.content.pm.ApplicationInfo

/** Whether debug-only behaviour (extra logging) is on. */
object DebugFlags {
    /** True for a debuggable build of the app that [context] belongs to. */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
