package app.network2;

public final class SyncPurchasedResponseCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        // Always returns the one shared serializer, exposed here as lowercase instance.
        return SyncPurchasedResponseSerializer.instance;
    }
}
