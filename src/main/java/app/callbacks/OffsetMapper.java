/*
 * Resolves an offset against the f3.p0_2 layout result that an AuthLogoutResponse holds. Kind 0
 * finds two positions around the offset in the layout's text and packs them as a range with
 * f3.j0_2.b, while other kinds ask the layout result directly. The class also hosts shared
 * instances of itself and HomeTab.
 */
package app.callbacks;

public final class OffsetMapper implements OffsetResolver {
    public static final OffsetMapper identity = new OffsetMapper(0);
    public static final OffsetMapper reverse = new OffsetMapper(1);
    public static final HomeTab lengthOnly = new HomeTab(2);
    public static final HomeTab wordStart = new HomeTab(3);
    public static final HomeTab wordEnd = new HomeTab(4);
    public static final HomeTab lineEnd = new HomeTab(5);
    public final int kind;

    public OffsetMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public long resolveOffset(AuthLogoutResponse authLogoutResponse, int offset) {
        switch (this.kind) {
            case 0:
                {
                    // layoutResult must be an f3.p0_2, or a ClassCastException is thrown.
                    String text = ((f3.p0_2) authLogoutResponse.layoutResult).a.a.b;
                    return f3.j0_2.b(p0.n0_2.t(text, offset), p0.n0_2.s(text, offset));
                }
            // The reverse instance, with kind 1, takes this branch.
            default:
                return ((f3.p0_2) authLogoutResponse.layoutResult).j(offset);
        }
    }
}
