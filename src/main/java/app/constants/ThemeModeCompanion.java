package app.constants;

public final class ThemeModeCompanion {

    /**
     * Returns ThemeMode's cached serializer, cast to kotlinx.serialization.KSerializer.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) ThemeMode.$cachedSerializer$delegate.getValue();
    }
}
