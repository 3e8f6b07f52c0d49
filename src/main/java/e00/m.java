package e00;

public final class m {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by n_2's lazy delegate, created on first use.
        return (lx.b_2) n_2.$cachedSerializer$delegate.getValue();
    }
}
