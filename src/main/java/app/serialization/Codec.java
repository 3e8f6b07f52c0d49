package app.serialization;

import app.serial.Encoder;

public interface Codec extends Deserializer {

    /**
     * Write counterpart of deserialize; value is untyped, so callers must pass a matching type.
     */
    void serialize(Encoder encoder, Object value);
}
