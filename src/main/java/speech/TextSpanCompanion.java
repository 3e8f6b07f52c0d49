package speech;

import app.serialization.Codec;

public final class TextSpanCompanion {
    /**
     * Returns the shared codec singleton instead of building one.
     */
    public final Codec serializer() {
        return SpeechTtsVoiceSerializer.INSTANCE;
    }
}
