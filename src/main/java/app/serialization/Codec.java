/*
 * Extends Deserializer with serialize, so a Codec can both write a value to an Encoder and read it
 * back.
 */
package app.serialization;

import kotlinx.serialization.encoding.Encoder;

public interface Codec extends Deserializer {

    void serialize(Encoder encoder, Object value);
}
