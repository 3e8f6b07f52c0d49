package app.constants;

public final class ThemePaletteCompanion {

    /**
     * Returns AppDistributionChannel's cached serializer, cast to lx.b_2.
     */
    public final lx.b_2 serializer() {
        return (lx.b_2) AppDistributionChannel.$cachedSerializer$delegate.getValue();
    }
}
