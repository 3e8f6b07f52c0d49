package e00;

public final class q_2 {
    public final lx.b_2 serializer() {
        // Returns the serializer cached by r's lazy delegate, created on first use.
        return (lx.b_2) r.$cachedSerializer$delegate.getValue();
    }
}
