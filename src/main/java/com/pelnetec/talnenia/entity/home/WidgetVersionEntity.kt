/*
 * Serializable record of one widget version, linked to its container by containerId; status
 * defaults to valid and dataSourceMethod to 1.
 */
package com.pelnetec.talnenia.entity.home

import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.Serializable

@Serializable
class WidgetVersionEntity {
    var versionId: Long = 0
    var containerId: Long = 0
    var syncKey: Long = 0
    var versionCode: Int = 0
    var dataSourceMethod: Int = 1
    var status: Int = ValidStatus.Valid.value
}
