package modules

import android.content.Context

/** The versions of a module that are available: the one bundled here and the one on offer remotely (0 when absent). */
interface VersionSource {
    fun localVersion(context: Context, moduleId: String): Int

    fun remoteVersion(context: Context, moduleId: String, forceStaging: Boolean): Int
}
