package com.pelnetec.talnenia.analytics

import kr.h_2

/**
 * Where the device's IP address is located. Only one record is kept, under the id "current";
 * latitude and longitude come from the "lat,long" location of the IP lookup.
 */
open class IpLocationInfo : h_2 {
    var id: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var country: String = ""
    var region: String = ""
    var city: String = ""
}
