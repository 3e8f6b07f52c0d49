package com.pelnetec.talnenia.analytics

import kr.h_2

/**
 * Persisted analytics event: the plain fields. The object store's generated accessors
 * (realmObject and the ...Value properties) wait in EventPending.kt.
 */
open class Event : h_2 {
    @JvmField
    var deviceInfo: DeviceInfo? = null

    @JvmField
    var appInfo: AppInfo? = null

    @JvmField
    var ipLocationInfo: IpLocationInfo? = null

    @JvmField
    var networkInfo: NetworkInfo? = null

    /**
     * An unmanaged event has an empty eventID until one is assigned.
     */
    @JvmField
    var eventID: String = ""

    @JvmField
    var eventTimestamp: String = ""

    @JvmField
    var eventName: String = ""

    @JvmField
    var eventAttributes: MutableList<EventAttribute> = mutableListOf()

    @JvmField
    var userID: String = ""
}
