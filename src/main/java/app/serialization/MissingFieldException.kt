/*
 * Serialization error that records the serial name and the names of missing fields, either with a
 * prebuilt message or one built from a single field name.
 */
package app.serialization

import app.parcel.TextBuilder
import app.state.CommonUtils

public class MissingFieldException : SerializationException {
    public val missingFields: List<String>
    public val serialName: String

    public constructor(
        message: String,
        cause: MissingFieldException?,
        missingFields: List<String>,
        serialName: String,
    ) : super(message, cause) {
        this.missingFields = missingFields
        this.serialName = serialName
    }

    /**
     * With "id" and "User" the message reads "Field 'id' is required for type with serial name
     * 'User', but it was missing"; there is no cause.
     */
    public constructor(missingField: String, serialName: String) : this(
        TextBuilder.buildMessage("Field '", missingField, "' is required for type with serial name '", serialName, "', but it was missing"),
        null,
        CommonUtils.wrapInList(missingField),
        serialName
    )
}
