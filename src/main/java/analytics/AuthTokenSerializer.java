package analytics;

import app.serialization.Codec;

public final class AuthTokenSerializer {
    public final Codec serializer() {
        // Returns the static NetworkInfoDataSerializer codec; no codec is built per call.
        return NetworkInfoDataSerializer.instance;
    }
}
