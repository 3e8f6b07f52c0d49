package speech;

import kotlinx.serialization.KSerializer;

/**
 * serializer returns the shared SpeechTtsVoiceSerializer.INSTANCE on every call.
 */
public final class TextSpanCompanion {
    public final KSerializer serializer() {
        return SpeechTtsVoiceSerializer.INSTANCE;
    }
}
