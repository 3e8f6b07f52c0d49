/*
 * Serializable container grouping server entries into four optional lists, each read from its own
 * serialized key; a list absent from the input keeps its null default.
 */
package com.pelnetec.talnenia.entity.apiServer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class APIServerResponseEntity {
    @SerialName("bootstraps")
    var bootstrapsList: List<APIServerEntity>? = null
    @SerialName("apis")
    var apisList: List<APIServerEntity>? = null
    @SerialName("events")
    var eventsList: List<APIServerEntity>? = null
    @SerialName("syncs")
    var syncsList: List<APIServerEntity>? = null
}
