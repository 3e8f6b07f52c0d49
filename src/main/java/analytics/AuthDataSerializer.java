package analytics;

import app.serialization.Codec;

public final class AuthDataSerializer {
    /**
     * Returns the static AppInfoSerializer codec; no codec is built per call.
     */
    public final Codec serializer() {
        return AppInfoSerializer.INSTANCE;
    }
}
