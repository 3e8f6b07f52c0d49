/*
 * Resolves colors and a stacked elevation, then provides them to content drawn through the l
 * lambda. Also builds the modifier chain for the shape and computes a tinted color from the
 * current color set.
 */
package app.ui.sheet2;

public abstract class i2_2 {
    public static final g1.e0_2 a;

    static {
        v_2 factory = v_2.o;
        a = new g1.e0_2(factory);
    }

    public static final void a(androidx.compose.ui.Modifier modifier, b2.u0_2 shape, long color, long scrimColor, float scrimOpacity, o1.j_2 onDraw, g1.o_2 composer, int changed, int defaultsChanged) {
        g1.t_2 $composer = (g1.t_2) composer;
        $composer.Z(-513881741);
        // Bit 8 of defaultsChanged means the default color is used, derived from color through
        // x_2.a; otherwise scrimColor is taken as given. Bit 0x10 likewise forces opacity to 0.
        long resolvedColor = (defaultsChanged & 8) != 0 ? x_2.a(color, $composer) : scrimColor;
        float opacity = (defaultsChanged & 0x10) != 0 ? 0 : scrimOpacity;
        float zero = 0;
        androidx.appcompat.widget.w_2[] providerValues = new androidx.appcompat.widget.w_2[2];
        g1.e0_2 local = i2_2.a;
        // Adds to the elevation already provided rather than replacing it, so nested calls
        // accumulate. Example: an outer value of 1 plus opacity 3 gives children 4.
        float elevation = ((s3.f_2) $composer.k(local)).a + opacity;
        providerValues[0] = a0_2.a.b(new b2.w_2(resolvedColor));
        providerValues[1] = local.b(new s3.f_2(elevation));
        // The color and elevation are provided together, so the content lambda and everything
        // inside it read the new values.
        g1.i_2.b(providerValues, o1.k_2.b($composer, -70914509, new l(modifier, shape, color, elevation, zero, onDraw)), $composer, 48);
        $composer.q(false);
    }

    public static final androidx.compose.ui.Modifier b(float scrimOpacity, long color, b2.u0_2 shape, androidx.compose.ui.Modifier modifier) {
        // Wraps modifier in order: b2.e0_2.n with scrimOpacity in its fourth float slot and the
        // shape, then b0.q_2.g with color and shape, then y1.f_2.b with the shape. Each step wraps
        // the result of the one before.
        return y1.f_2.b(b0.q_2.g(b2.e0_2.n(modifier, 0.0F, 0.0F, 0.0F, scrimOpacity, shape, 124895).d(u1.n_2.a), color, shape), shape);
    }

    /**
     * Only a color equal to colors.p is changed, and only while the flag from x_2.b is true; any
     * other color comes back as passed.
     */
    public static final long c(long color, float scrimOpacity, g1.o_2 composer) {
        g1.t_2 $composer = (g1.t_2) composer;
        $composer.Z(-2079918090);
        u_2 colors = (u_2) $composer.k(x_2.a);
        boolean enabled = (Boolean) $composer.k(x_2.b);
        long baseColor = colors.p;
        if (b2.w_2.c(color, baseColor) && enabled) {
            if (s3.f_2.b(scrimOpacity, 0)) {
                color = baseColor;
            } else {
                // The alpha grows with the log of opacity. Example: opacity 3 gives (ln 4 * 4.5 +
                // 2) / 100, about 0.082, for colors.t blended over the base.
                float alpha = ((float) Math.log(scrimOpacity + 1) * 4.5F + 2.0F) / 100.0F;
                color = b2.e0_2.j(b2.w_2.b(colors.t, alpha, 14), baseColor);
            }
        }
        $composer.q(false);
        return color;
    }
}
