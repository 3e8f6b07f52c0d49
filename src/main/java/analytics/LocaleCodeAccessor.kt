package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.reflect.KMutableProperty1

// Property reference to DeviceInfo.localeCode
internal val localeCodeProperty: KMutableProperty1<DeviceInfo, String> = DeviceInfo::localeCode
