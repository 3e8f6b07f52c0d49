package analytics;

import app.serialization.Codec;

public final class AuthPayloadSerializer {
    /**
     * Returns the static IpLocationInfoSerializer codec; no codec is built per call.
     */
    public final Codec serializer() {
        return IpLocationInfoSerializer.instance;
    }
}
