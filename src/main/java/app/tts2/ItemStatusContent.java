/*
 * Composable content for one option row: the item's title, then a trailing icon that depends on
 * the item's state. The title takes weight 1, is drawn in textColor with font size 16 and line
 * height 22, and the row is built with padding arguments 20 and 16. A locked item shows the lock
 * icon at size 14 tinted with the palette's lockIconColor. Otherwise a selected item shows the
 * check icon at size 18 tinted with checkIconColor, and any other item shows no icon.
 */
package app.tts2;

import androidx.compose.foundation.layout.b_2;

import app.ui.sheet2.l2_2;

import g1.s1_2;

import app.dispatch4.p1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ItemStatusContent implements Function2 {
    public final SimpleOptionItem item;
    public final long textColor;
    public final PlayerPalette palette;

    public ItemStatusContent(SimpleOptionItem item, long textColor, PlayerPalette palette) {
        this.item = item;
        this.textColor = textColor;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        int intValue = ((Number) changedArg).intValue();
        g1.t_2 composerImpl = (g1.t_2) composer;
        // When P returns false for the low bits of the changed mask, S is called and nothing else
        // is emitted.
        if (!composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
            composerImpl.S();
            return Unit.INSTANCE;
        }
        u1.n_2 modifier = u1.n_2.a;
        androidx.compose.ui.Modifier paddedModifier = h0.c_2.y(b_2.d(modifier, 1.0f), 20, 16);
        u1.h_2 alignment = u1.c_2.k;
        p1_2 rowMeasurePolicy = h0.o1_2.a(h0.i_2.a, alignment, composerImpl, 48);
        int compoundKeyHash = Long.hashCode(composerImpl.T);
        s1_2 localMap = composerImpl.m();
        androidx.compose.ui.Modifier materializedModifier = u1.a_2.c(composerImpl, paddedModifier);
        u2.h_2.r0.getClass();
        u2.f_2 constructor = u2.g_2.b;
        composerImpl.c0();
        if (composerImpl.S) {
            composerImpl.l(constructor);
        } else {
            composerImpl.m0();
        }
        // The measure policy, local map, compound key hash and materialized modifier are each
        // written under their own u2.g_2 key, in this order, after the row node is created or
        // reused above.
        g1.i_2.G(composerImpl, rowMeasurePolicy, u2.g_2.f);
        g1.i_2.G(composerImpl, localMap, u2.g_2.e);
        g1.i_2.w(composerImpl, compoundKeyHash, u2.g_2.g);
        g1.i_2.C(composerImpl, u2.g_2.h);
        g1.i_2.G(composerImpl, materializedModifier, u2.g_2.d);
        SimpleOptionItem simpleOptionItem = this.item;
        String title = simpleOptionItem.title;
        float weight = 1.0f;
        // weight is the constant 1, so this check passes; a value of 0 or less would reach
        // i0.a_2.a with this message.
        if (!(weight > 0.0d)) {
            i0.a_2.a("invalid weight; must be greater than zero");
        }
        h0.y0_2 weightModifier = new h0.y0_2(weight, true);
        long fontSize = lg.b_2.j(16);
        long lineHeight = lg.b_2.j(22);
        long color = this.textColor;
        l2_2.b(title, weightModifier, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, new f3.t0_2(color, fontSize, null, null, 0L, 0, lineHeight, 16646140), composerImpl, 0, 3120, 55292);
        boolean locked = simpleOptionItem.locked;
        PlayerPalette playerPalette = this.palette;
        // Locked is tested first, so an item that is both locked and selected shows only the lock
        // icon.
        if (locked) {
            composerImpl.Y(616329452);
            h0.c_2.e(composerImpl, b_2.q(modifier, 4));
            g2.a_2 icon = n8.b_2.E(com.pelnetec.talnenia.R.drawable.ic_lock_trial, composerImpl, 0);
            long tint = playerPalette.lockIconColor;
            e1.h0_2.a(icon, b_2.m(modifier, 14), tint, composerImpl, g2.a_2.$stable | 432);
            composerImpl.q(false);
        } else if (simpleOptionItem.selected) {
            composerImpl.Y(616887700);
            g2.a_2 icon = n8.b_2.E(com.pelnetec.talnenia.R.drawable.ic_tts_check, composerImpl, 0);
            long tint = playerPalette.checkIconColor;
            e1.h0_2.a(icon, b_2.m(modifier, 18), tint, composerImpl, g2.a_2.$stable | 432);
            composerImpl.q(false);
        } else {
            // Even with no icon, this branch still calls Y with its own key and q(false), as the
            // other two branches do.
            composerImpl.Y(617211402);
            composerImpl.q(false);
        }
        // q(true) comes after all of the row's children and pairs with the c0 call made before the
        // row's content.
        composerImpl.q(true);
        return Unit.INSTANCE;
    }
}
