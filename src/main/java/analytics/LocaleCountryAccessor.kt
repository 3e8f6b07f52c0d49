package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.reflect.KMutableProperty1

// Property reference to DeviceInfo.localeCountry
internal val localeCountryProperty: KMutableProperty1<DeviceInfo, String> = DeviceInfo::localeCountry
