package app.constants;

public final class ThemeModeCompanion {

    /**
     * Returns TransactionType's cached serializer, cast to lx.b_2.
     */
    public final lx.b_2 serializer() {
        return (lx.b_2) TransactionType.$cachedSerializer$delegate.getValue();
    }
}
