package common

import netstatus.NetType
import netstatus.SubscriberMethod

/**
 * The objects registered for network changes with their @NetSubscribe methods, and the network
 * state last seen.
 */
class SubscriberRegistry {

    val subscribers: MutableMap<Any, List<SubscriberMethod>?> = HashMap()

    @Volatile
    var current: NetType = NetType.NONE

    /** Records [netType] and calls every subscriber method whose mode takes it. */
    fun post(netType: NetType) {
        current = netType
        for ((subscriber, methods) in subscribers.entries.toList()) {
            notifyCurrentState(subscriber, methods)
        }
    }

    /** Calls those of [methods] on [subscriber] whose mode takes the current network state. */
    fun notifyCurrentState(subscriber: Any, methods: List<SubscriberMethod>?) {
        val netType = current
        for (subscriberMethod in methods ?: return) {
            if (subscriberMethod.mode != NetType.AUTO && subscriberMethod.mode != netType) continue
            val method = subscriberMethod.method
            method.isAccessible = true
            if (subscriberMethod.parameterType == null) {
                method.invoke(subscriber)
            } else {
                method.invoke(subscriber, netType)
            }
        }
    }
}
