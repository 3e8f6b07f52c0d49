/*
 * Value holding a serialized locator with its path, offset, render mode and schema version;
 * LocatorEnvelopeJson writes and validates it.
 */
package app.reader5

internal data class LocatorEnvelope(
    val locatorJson: String,
    val path: String,
    val offset: Int,
    val renderMode: ReaderViewMode,
    val schemaVersion: Int,
) {
    override fun toString(): String =
        "ReaderNativeLocatorEnvelope(locatorJson=$locatorJson, path=$path, offset=$offset, " +
            "renderMode=$renderMode, schemaVersion=$schemaVersion)"
}
