package com.pelnetec.talnenia.analytics

import io.github.zentelin.krdb.types.RealmObject

/**
 * Properties need initial values so the database can create instances through the no-argument
 * constructor.
 */
open class NetworkInfo : RealmObject {
    var networkType: String = ""
    var carrier: String = ""
}
