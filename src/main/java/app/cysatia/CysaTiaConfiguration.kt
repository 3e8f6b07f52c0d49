/*
 * Bundles logging settings: on/off switches, a level with a selection ceiling, a type/keyword
 * filter and the network endpoints to log.
 */
package app.cysatia

import app.logging.LogLevel2

data class CysaTiaConfiguration(
    val enableKmmLogging: Boolean,
    val logLevel: LogLevel2,
    val filter: CysaTiaFilter = CysaTiaFilter(),
    val enabledNetworkEndpoints: Set<NetworkLogEndpoint> = emptySet(),
    val enableNetworkSummary: Boolean,
    val enableCftConsoleLog: Boolean,
    val selectionLevelCeiling: LogLevel2 = LogLevel2.ASSERT,
)
