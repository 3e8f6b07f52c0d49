/*
 * Open, mutable holder for the app version, bundle ID and SDK version strings.
 */
package com.pelnetec.talnenia.analytics

import kr.h_2

open class AppInfo : h_2 {
    var appVersion: String = ""
    var bundleID: String = ""
    var sdkVersion: String = ""
}
