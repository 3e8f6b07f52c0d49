package analytics;

import app.serialization.Codec;

public final class EventLoggerConfigSerializer {
    public final Codec serializer() {
        return IpInfoSerializer.INSTANCE;
    }
}
