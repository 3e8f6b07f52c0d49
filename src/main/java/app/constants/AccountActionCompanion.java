package app.constants;

public final class AccountActionCompanion {

    /**
     * Returns AccountAction's cached serializer, cast to kotlinx.serialization.KSerializer.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) AccountAction.$cachedSerializer$delegate.getValue();
    }
}
