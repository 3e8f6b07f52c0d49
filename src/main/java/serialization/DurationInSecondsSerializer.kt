/*
 * Converts a Duration to and from a single Long that counts seconds. serialize and deserialize use
 * the same unit, so a value written by one is read back in that unit by the other.
 */
package serialization

import kw.Duration
import kotlin.time.DurationUnit
import kw.toDuration
import app.serialization.Codec
import kotlinx.serialization.descriptors.SerialDescriptor
import app.serial.Decoder
import app.serial.Encoder
import app.util5.AppUtils
import nx.EngineVoice

object DurationInSecondsSerializer : Codec<Duration> {
    /**
     * Declared as a primitive descriptor named DurationInSeconds, so the encoded form is a bare
     * number and not a structure.
     */
    override val descriptor: SerialDescriptor = AppUtils.createPrimitiveDescriptor("DurationInSeconds", EngineVoice.LONG)

    override fun deserialize(decoder: Decoder): Duration =
        decoder.decodeLong().toDuration(DurationUnit.SECONDS)

    override fun serialize(encoder: Encoder, value: Duration) {
        encoder.encodeLong(value.toLong(DurationUnit.SECONDS))
    }
}
