/*
 * Reports whether the device has a network now, using the connectivity service from ResourceUtil's
 * context; it throws if ResourceUtil.init has not run.
 */
package com.ralterix.lib.api

import android.content.Context
import android.net.ConnectivityManager
import com.ralterix.lib.base.ResourceUtil
import netstatus.NetStatusBusHolder
import netstatus.NetType

object NetWorkUtils {
    /** True while the device has an active network. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivity = ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return NetStatusBusHolder.netTypeOf(connectivity) != NetType.NONE
    }
}
