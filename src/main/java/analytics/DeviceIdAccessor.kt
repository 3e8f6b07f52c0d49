package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.reflect.KMutableProperty1

// Property reference to DeviceInfo.deviceId
internal val deviceIdProperty: KMutableProperty1<DeviceInfo, String> = DeviceInfo::deviceId
