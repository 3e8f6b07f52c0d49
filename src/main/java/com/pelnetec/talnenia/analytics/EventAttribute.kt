/*
 * Open, mutable pair of key and value strings for one event attribute.
 */
package com.pelnetec.talnenia.analytics

import kr.h_2

open class EventAttribute : h_2 {
    var key: String = ""
    var value: String = ""
}
