package analytics

import com.pelnetec.talnenia.analytics.IpLocationInfo
import kotlin.jvm.internal.MutablePropertyReference1Impl

object IpLocationLatitudeProperty :
    MutablePropertyReference1Impl(IpLocationInfo::class.java, "latitude", "getLatitude()D", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as IpLocationInfo).latitude
    }
    /**
     * Accepts any Number, not just Double. For example, an Int 45 is stored as 45.0.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as IpLocationInfo).latitude = (value as Number).toDouble()
    }
}
