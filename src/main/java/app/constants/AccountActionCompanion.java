package app.constants;

public final class AccountActionCompanion {

    /**
     * Returns DataStatus's cached serializer, cast to lx.b_2.
     */
    public final lx.b_2 serializer() {
        return (lx.b_2) DataStatus.$cachedSerializer$delegate.getValue();
    }
}
