package netsubscribe

import netstatus.NetType

/**
 * Marks a method of a registered object to be called when the network changes to [mode] (AUTO:
 * on every change). The method returns void and takes no parameter or one NetType.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetSubscribe(val mode: NetType = NetType.AUTO)
