package app.network2;

public final class SyncPurchasedResponseCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        // Always returns the one shared serializer, the generated one.
        return com.pelnetec.talnenia.network.SyncPurchasedResponse.Companion.serializer();
    }
}
