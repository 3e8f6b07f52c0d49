package analytics

import com.pelnetec.talnenia.analytics.DeviceInfo
import kotlin.reflect.KMutableProperty1

// Property reference to DeviceInfo.localeLanguage
internal val localeLanguageProperty: KMutableProperty1<DeviceInfo, String> = DeviceInfo::localeLanguage
