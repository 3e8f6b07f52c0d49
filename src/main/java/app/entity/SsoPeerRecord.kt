/*
 * Describes one peer app package: its product, environment flag, per-platform client ids and
 * certificate set.
 */
package app.entity

data class SsoPeerRecord(
    val packageName: String,
    val product: SsoApp,
    val isProdEnv: Boolean,
    val clientIdAndroid: String,
    val clientIdIos: String,
    val certificates: Set<String>,
)
