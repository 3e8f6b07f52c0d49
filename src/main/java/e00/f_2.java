package e00;

public final class f_2 {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by g_2's lazy delegate, created on first use.
        return (lx.b_2) g_2.$cachedSerializer$delegate.getValue();
    }
}
