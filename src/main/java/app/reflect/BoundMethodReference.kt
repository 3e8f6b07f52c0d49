package app.reflect

import android.content.ComponentName
import android.content.pm.PackageManager
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A bound method reference chosen by [variant]; variant 7 is
 * PackageManager.getComponentEnabledSetting(ComponentName) on the bound package manager.
 */
class BoundMethodReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    override fun invoke(component: Any?): Any? = when (variant) {
        7 -> (receiver as PackageManager).getComponentEnabledSetting(component as ComponentName)
        else -> throw UnsupportedOperationException("variant $variant")
    }
}
