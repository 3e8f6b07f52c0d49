/*
 * Holds a network type and a carrier name as mutable strings, both empty until set.
 */
package com.pelnetec.talnenia.analytics

import kr.h_2

open class NetworkInfo : h_2 {
    var networkType: String = ""
    var carrier: String = ""
}
