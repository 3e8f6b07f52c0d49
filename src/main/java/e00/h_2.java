package e00;

public final class h_2 {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by i_2's lazy delegate, created on first use.
        return (lx.b_2) i_2.$cachedSerializer$delegate.getValue();
    }
}
