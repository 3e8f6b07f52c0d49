package e00;

public final class v_2 {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by w_2's lazy delegate, created on first use.
        return (lx.b_2) w_2.$cachedSerializer$delegate.getValue();
    }
}
