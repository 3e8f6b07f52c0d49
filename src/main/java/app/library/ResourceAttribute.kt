/*
 * Immutable named attribute for an optional resource, identified by a numeric attributeId and
 * carrying a status. Every text field is nullable and prints as null when absent.
 */
package app.library

data class ResourceAttribute(
    val attributeId: Long,
    val resourceId: String?,
    val attributeName: String?,
    val attributeValue: String?,
    val attributeDescription: String?,
    val status: Int
) {
    override fun toString(): String {
        return ("""
            |ResourceAttribute [
  |  attributeId: ${this.attributeId}
  |  resourceId: ${this.resourceId}
  |  attributeName: ${this.attributeName}
  |  attributeValue: ${this.attributeValue}
  |  attributeDescription: ${this.attributeDescription}
  |  status: ${this.status}
  |]
  """).trimMargin()
    }
}
