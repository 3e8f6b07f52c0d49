package com.pelnetec.talnenia.analytics

import kr.h_2

/**
 * Device part of a stored analytics event. Each field starts as an empty string, never null,
 * until assigned; the names are the stored property names (see analytics.DeviceInfoData).
 */
open class DeviceInfo : h_2 {
    var deviceId: String = ""
    var localeCode: String = ""
    var localeCountry: String = ""
    var localeLanguage: String = ""
    var make: String = ""
    var model: String = ""
    var platformName: String = ""
    var platformVersion: String = ""
    var timezone: String = ""
}
