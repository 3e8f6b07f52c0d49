/*
 * Serialization error for a field index that is not recognized; its message combines the fixed
 * prefix with the index number.
 */
package app.serialization;

import app.parcel.TextBuilder;

public final class UnknownFieldException extends SerializationException {
    public UnknownFieldException(int index) {
        super(TextBuilder.appendNumber(index, "An unknown field for index "));
    }
}
