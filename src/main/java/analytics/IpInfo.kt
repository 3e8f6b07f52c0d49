package analytics

import kotlinx.serialization.Serializable

/** Provide a collection of geographical information about the IP address */
@Serializable(with = IpInfoSerializer::class)
data class IpInfo(
    /**City where the IP is located*/
    val city: String,
    /**Region where the IP is located*/
    val region: String,
    /**Country or region where the IP address is located*/
    val country: String,
    /**Location of the IP*/
    val loc: String,
)
