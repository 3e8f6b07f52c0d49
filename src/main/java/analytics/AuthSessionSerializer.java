package analytics;

import app.serialization.Codec;

public final class AuthSessionSerializer {
    public final Codec serializer() {
        // Returns the static EventDataSerializer codec; no codec is built per call.
        return EventDataSerializer.INSTANCE;
    }
}
