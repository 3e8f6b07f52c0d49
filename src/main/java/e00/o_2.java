package e00;

public final class o_2 {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by p_2's lazy delegate, created on first use.
        return (lx.b_2) p_2.$cachedSerializer$delegate.getValue();
    }
}
