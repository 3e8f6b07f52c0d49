/*
 * Holds a data-collector request whose equality and hash use only the consent flag and
 * applicationGuid.
 */
package datacollector

class DataCollectorRequest(
    val hasUserLocationConsent: Boolean,
) {
    var additionalData: String? = null
    var applicationGuid: String? = null

    /**
     * additionalData is not compared, so two requests that differ only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataCollectorRequest) return false
        if (hasUserLocationConsent != other.hasUserLocationConsent) return false
        if (applicationGuid != other.applicationGuid) return false

        return true
    }

    override fun hashCode(): Int {
        // additionalData and isDisableBeacon are reported as constants and add nothing to the hash
        var result = if (hasUserLocationConsent) 1 else 0
        // Multiplying by 31 without adding anything still shifts the hash: consent true with a
        // null guid gives 1, then 31, 961 and 29791.
        result = 31 * result
        result = 31 * result + (applicationGuid?.hashCode() ?: 0)
        result = 31 * result
        return result
    }

    /**
     * Prints fixed text for additionalData and isDisableBeacon, not the field's current value.
     */
    override fun toString(): String =
        "DataCollectorInternalRequest(hasUserLocationConsent=" + hasUserLocationConsent +
            ", additionalData=null, applicationGuid=" + applicationGuid + ", isDisableBeacon=false)"
}
