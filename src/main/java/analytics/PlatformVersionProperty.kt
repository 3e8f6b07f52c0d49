/*
 * Mutable property reference to DeviceInfo's platformVersion, named with its JVM getter signature;
 * get and set cast their arguments and throw on wrong types.
 */
package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.jvm.internal.MutablePropertyReference1Impl

object PlatformVersionProperty :
    MutablePropertyReference1Impl(DeviceInfo::class.java, "platformVersion", "getPlatformVersion()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DeviceInfo).platformVersion
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as DeviceInfo).platformVersion = value as String
    }
}
