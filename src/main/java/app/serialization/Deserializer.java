/*
 * Reads a value from a kotlinx Decoder and exposes the SerialDescriptor that describes the shape
 * of that value.
 */
package app.serialization;

import kotlinx.serialization.encoding.Decoder;

import kotlinx.serialization.descriptors.SerialDescriptor;

public interface Deserializer {

    Object deserialize(Decoder decoder);

    SerialDescriptor getDescriptor();
}
