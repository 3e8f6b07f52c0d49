package e00;

public final class s {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by t_2's lazy delegate, created on first use.
        return (lx.b_2) t_2.$cachedSerializer$delegate.getValue();
    }
}
