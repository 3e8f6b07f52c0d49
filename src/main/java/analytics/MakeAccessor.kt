package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.reflect.KMutableProperty1

// Property reference to DeviceInfo.make
internal val makeProperty: KMutableProperty1<DeviceInfo, String> = DeviceInfo::make
