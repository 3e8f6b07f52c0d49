package app.entity

import kotlinx.serialization.Serializable

/**
 * CFT 配置
 * @property version 配置版本号
 * @property config 配置内容
 */
@Serializable
data class CftConfig(
    val version: Int,
    val config: String,
    val opaqueVerifier: String = ""
) {
    /**
     * Fixes version at 4. Any other version needs the primary constructor.
     */
    constructor(config: String, opaqueVerifier: String) : this(4, config, opaqueVerifier)
}
