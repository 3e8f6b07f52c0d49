/*
 * Gives ThemePalette's serializer and storage-key lookup through the Companion instance;
 * fromStorageValue just delegates to the static method, so it also returns null for unknown keys.
 */
package app.constants;

public final class ThemePaletteCompanion {

    /**
     * Returns ThemePalette's cached serializer, cast to kotlinx.serialization.KSerializer.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) ThemePalette.$cachedSerializer$delegate.getValue();
    }

    public final ThemePalette fromStorageValue(String value) {
        return ThemePalette.fromStorageValue(value);
    }
}
