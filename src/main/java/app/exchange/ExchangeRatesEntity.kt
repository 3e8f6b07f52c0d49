/*
 * Holds three nullable float rates, serialized under the keys usdcny, usdhkd and usdtwd, with
 * every field null by default.
 */
package app.exchange

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = ExchangeRatesEntitySerializer::class)
data class ExchangeRatesEntity(
    @SerialName("usdcny")
    val usdCny: Float? = null,
    @SerialName("usdhkd")
    val usdHkd: Float? = null,
    @SerialName("usdtwd")
    val usdTwd: Float? = null
)
