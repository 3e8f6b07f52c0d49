package app.speedup

import ui.layout.HashUtils
import app.parcel.TextBuilder
import app.talnenia.functions.StringUtils2

/**
 * A speed-up server entry.
 *
 * @property serverId Server ID
 * @property title Server title
 * @property key Server key
 * @property createTime Creation time
 * @property lastUpdateTime Last update time
 */
class SpeedUpServer constructor(val serverId: Long, val title: String, val key: String, val createTime: Long, val lastUpdateTime: Long) {
    override fun equals(other: Any?) = this === other || other is SpeedUpServer && serverId == other.serverId && title == other.title && key == other.key && createTime == other.createTime && lastUpdateTime == other.lastUpdateTime
    override fun hashCode(): Int = lastUpdateTime.hashCode() + HashUtils.mixLong(HashUtils.mixString(HashUtils.mixString(serverId.hashCode() * 31, 31, title), 31, key), 31, createTime)
    override fun toString(): String = StringUtils2.trimMargin(TextBuilder.concat("\n  |SpeedUpServer [\n  |  serverId: ", serverId, "\n  |  title: ", title).append("\n  |  key: ").append(key).append("\n  |  createTime: ").append(createTime).append("\n  |  lastUpdateTime: ").append(lastUpdateTime).append("\n  |]\n  ").toString())
}
