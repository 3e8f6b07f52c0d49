package modules

import android.content.Context
import selection.ModuleSelection

/** Decides between the local and the remote copy of a module. */
interface VersionPolicy {
    fun selectModule(context: Context, moduleId: String, versions: VersionSource): ModuleSelection
}
