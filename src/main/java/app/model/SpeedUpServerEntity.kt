/*
 * Holds one server record as five immutable values with value-based equals, hashCode and toString.
 * kotlinx.serialization converts it through SpeedUpServerEntitySerializer, which is named in its
 * annotation.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable(with = SpeedUpServerEntitySerializer::class)
class SpeedUpServerEntity(
    val serverId: Long,
    val title: String,
    val key: String,
    val createTime: Long,
    val lastUpdateTime: Long,
) {
    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeedUpServerEntity) return false
        return serverId == other.serverId && title == other.title && key == other.key && createTime == other.createTime && lastUpdateTime == other.lastUpdateTime
    }

    /**
     * Combines the same five fields that equals compares, in the same order with a factor of 31,
     * so equal objects always give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = serverId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        return result
    }
    override fun toString(): String {
        return "SpeedUpServerEntity(serverId=$serverId, title=$title, key=$key, createTime=$createTime, lastUpdateTime=$lastUpdateTime)"
    }
}
