package speech;

import kotlinx.serialization.KSerializer;

/**
 * serializer returns the shared SpeechTtsVoicesPageSerializer.INSTANCE on every call.
 */
public final class VoiceModeCompanion {
    public final KSerializer serializer() {
        return SpeechTtsVoicesPageSerializer.INSTANCE;
    }
}
