package netstatus

import java.lang.reflect.Method

/** A @NetSubscribe method: its parameter type (null when it takes none), its mode and itself. */
class SubscriberMethod(
    val parameterType: Class<*>?,
    val mode: NetType,
    val method: Method,
)
