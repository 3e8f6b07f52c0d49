package analytics;

import app.serialization.Codec;

public final class AuthConfigSerializer {
    public final Codec serializer() {
        return DeviceInfoDataSerializer.INSTANCE;
    }
}
