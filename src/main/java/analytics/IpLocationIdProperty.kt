/*
 * Acts as a mutable property reference to IpLocationInfo's id; get and set cast their arguments,
 * so a wrong receiver or a non-String value throws.
 */
package analytics

import com.pelnetec.talnenia.analytics.IpLocationInfo
import kotlin.jvm.internal.MutablePropertyReference1Impl

object IpLocationIdProperty : MutablePropertyReference1Impl(
    IpLocationInfo::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as IpLocationInfo).id
    }
    override fun set(receiver: Any?, value: Any?) {
        (receiver as IpLocationInfo).id = value as String
    }
}
