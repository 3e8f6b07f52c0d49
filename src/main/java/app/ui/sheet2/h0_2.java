/*
 * Draws a painter, tinted by clipColor unless that equals b2.w_2.l, inside a layout sized by the
 * caller's modifier. It follows the composer's restart protocol. It records which arguments
 * changed, skips the body when nothing did, and caches the color filter across recompositions. It
 * gives a default size only when the painter has none of its own.
 */
package app.ui.sheet2;

public abstract class h0_2 {
    /**
     * Default size modifier for painters whose intrinsic size gives nothing usable.
     */
    public static final androidx.compose.ui.Modifier a = androidx.compose.foundation.layout.b_2.m(u1.n_2.a, f1.f_2.a);

    public static final void a(g2.a_2 painter, androidx.compose.ui.Modifier modifier, long clipColor, g1.o_2 composer, int changed) {
        g1.t_2 $composer = (g1.t_2) composer;
        $composer.a0(-2142239481);
        int dirty;
        // Each argument owns a 3-bit slot in changed and dirty: painter in bits 0-2, a fixed null
        // in bits 4-6, modifier in bits 7-9, clipColor in bits 10-12. Slot value 4 means changed
        // and 2 means unchanged.
        if ((changed & 6) == 0) {
            dirty = ($composer.i(painter) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        b2.p_2 colorFilter = null;
        if ((changed & 0x30) == 0) {
            dirty |= $composer.g(null) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= $composer.g(modifier) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= $composer.f(clipColor) ? 2048 : 1024;
        }
        // 0x492 (1170) is slot value 2 for all four arguments with bit 0 clear. In that case, if
        // the composer allows skipping, the body is skipped.
        if ((dirty & 0x493) == 1170 && $composer.B()) {
            $composer.S();
        } else {
            $composer.U();
            if ((changed & 1) != 0 && !$composer.z()) {
                $composer.S();
            }
            $composer.r();
            $composer.Z(69356724);
            // The filter is recomputed when clipColor's slot says changed (2048), or when the slot
            // is undecided and f reports a change. Otherwise the remembered value is reused.
            int invalid = (dirty & 0x1c00 ^ 0xc00) > 2048 && $composer.f(clipColor) || (dirty & 0xc00) == 2048 ? 1 : 0;
            Object cached = $composer.M();
            // g1.n_2.a marks an empty slot, so the first composition always builds and stores a
            // filter, even if that filter is null.
            if (invalid != 0 || cached == g1.n_2.a) {
                // Equal to b2.w_2.l means no tint, so null is stored and the painter draws
                // untinted.
                if (!b2.w_2.c(clipColor, b2.w_2.l)) {
                    colorFilter = new b2.p_2(clipColor, 5);
                }
                $composer.j0(colorFilter);
                cached = colorFilter;
            }
            b2.x_2 filter = (b2.x_2) cached;
            $composer.q(false);
            $composer.Z(69356847);
            $composer.q(false);
            boolean unspecifiedSize = a2.e_2.a(painter.getIntrinsicSize_NH_jbRc(), 9205357640488583168L);
            u1.n_2 modifierCompanion = u1.n_2.a;
            androidx.compose.ui.Modifier sizeModifier;
            // If the intrinsic size equals the fixed packed constant, or both of its components
            // are infinite, h0_2.a is applied; if either component is finite, the caller's
            // modifier alone sizes it.
            if (!unspecifiedSize) {
                long intrinsicSize = painter.getIntrinsicSize_NH_jbRc();
                if (!Float.isInfinite(a2.e_2.d(intrinsicSize))
                        || !Float.isInfinite(a2.e_2.b(intrinsicSize))) {
                    sizeModifier = modifierCompanion;
                } else {
                    sizeModifier = h0_2.a;
                }
            } else {
                sizeModifier = h0_2.a;
            }
            h0.o_2.a(androidx.compose.ui.draw.a_2.a(modifier.d(sizeModifier), painter, null, s2.o_2.b, 0.0F, filter, 22).d(modifierCompanion), $composer, 0);
        }
        g1.x1_2 scopeUpdate = $composer.s();
        if (scopeUpdate != null) {
            // Registers a restart that calls this again with the same arguments, so the scope can
            // recompose by itself.
            scopeUpdate.d = new g0_2(painter, modifier, clipColor, changed);
        }
    }
}
