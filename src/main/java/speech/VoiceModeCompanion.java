package speech;

import app.serialization.Codec;

public final class VoiceModeCompanion {
    /**
     * Returns the shared codec singleton; nothing is built per call.
     */
    public final Codec serializer() {
        return SpeechTtsVoicesPageSerializer.INSTANCE;
    }
}
