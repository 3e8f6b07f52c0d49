/*
 * Mutable property reference to DeviceInfo's timezone; get returns the value and set requires a
 * String, so another receiver or value type throws.
 */
package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.jvm.internal.MutablePropertyReference1Impl

object TimezoneProperty :
    MutablePropertyReference1Impl(DeviceInfo::class.java, "timezone", "getTimezone()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as DeviceInfo).timezone
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as DeviceInfo).timezone = value as String
    }
}
