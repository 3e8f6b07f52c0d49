/*
 * Lists the components that the app's own package declares, disabled ones included, as
 * ComponentNames under that package name. Each invoke queries the package manager again and
 * returns a new list.
 */
package app.restriction

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * Context-bound lookup; kind 1 lists the components (activities, services, receivers and
 * providers) that the app's own package declares.
 */
class ContextBoundTask(private val context: Context, private val kind: Int) : () -> List<ComponentName> {

    override fun invoke(): List<ComponentName> {
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
            PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS or PackageManager.GET_DISABLED_COMPONENTS
        val info = context.packageManager.getPackageInfo(context.packageName, flags)
        val names = ArrayList<ComponentName>()
        // Each array is null when the package declares no component of that type, hence the safe
        // calls. The list runs activities, then services, receivers and providers.
        info.activities?.forEach { names.add(ComponentName(context.packageName, it.name)) }
        info.services?.forEach { names.add(ComponentName(context.packageName, it.name)) }
        info.receivers?.forEach { names.add(ComponentName(context.packageName, it.name)) }
        info.providers?.forEach { names.add(ComponentName(context.packageName, it.name)) }
        return names
    }
}
