package app.constants;

public final class ContentTypeCompanion {

    /**
     * Returns ContentType's cached serializer, cast to kotlinx.serialization.KSerializer.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) ContentType.$cachedSerializer$delegate.getValue();
    }
}
