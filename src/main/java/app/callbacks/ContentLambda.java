/*
 * Composable body with two modes fixed by which constructor is used. Kind 0 shows a check control
 * for an ErrorSource: when seed holds a size it sits inside a row built on the caller's modifier,
 * and otherwise it goes directly on that modifier. Kind 1 shows a full-width list built from
 * items, density and seed, but only when enabled. In both kinds the body runs only when composer.P
 * accepts the changed bits, and otherwise composer.S is called.
 */
package app.callbacks;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final int kind;
    /**
     * In kind 0 it picks the row arrangement and is passed to the check control. In kind 1 it
     * decides whether any content is emitted.
     */
    public final boolean enabled;
    public final Object payload;
    /**
     * Holds an ErrorSource in kind 0 and a density in kind 1.
     */
    public final Object state;
    /**
     * In kind 0 its two parts, read by s3.i_2.b and s3.i_2.a, feed the modifier built around
     * modifier2. Kind 1 passes it to the list content and treats a change in it as a reason to
     * rebuild that content.
     */
    public final long seed;

    /**
     * Kind 0 constructor. Because kind is set here, it cannot disagree with the payload types.
     */
    public ContentLambda(long seed, boolean enabled, androidx.compose.ui.Modifier modifier, ErrorSource errorSource) {
        this.kind = 0;
        this.seed = seed;
        this.enabled = enabled;
        this.payload = modifier;
        this.state = errorSource;
    }

    /**
     * Kind 1 constructor, which stores the item list and density for the list content.
     */
    public ContentLambda(boolean enabled, List items, s3.c_2 density, long seed) {
        this.kind = 1;
        this.enabled = enabled;
        this.payload = items;
        this.state = density;
        this.seed = seed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                androidx.compose.ui.Modifier modifier2 = (androidx.compose.ui.Modifier) this.payload;
                ErrorSource errorSource = (ErrorSource) this.state;
                g1.t_2 composer = (g1.t_2) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // changed & 1 is the first argument, and (changed & 3) != 2 is the second. For
                // example, changed 2 gives false, while 0, 1 or 3 gives true.
                if (composer.P(changed & 1, (changed & 3) != 2)) {
                    long offset = this.seed;
                    boolean flag = this.enabled;
                    g1.f_2 empty = g1.n_2.a;
                    // A packed value of 0x7FC000007FC00000 marks an unspecified size
                    if (offset != 9205357640488583168L) {
                        // Each branch opens with Y under its own key and ends with q(false). The
                        // row branch also brackets its node setup between c0 and a matching
                        // q(true).
                        composer.Y(3458246);
                        h0.b_2 arrangement;
                        if (flag) {
                            arrangement = h0.c_2.b;
                        } else {
                            arrangement = h0.c_2.a;
                        }
                        androidx.compose.ui.Modifier paddedModifier = androidx.compose.foundation.layout.b_2.k(modifier2, s3.i_2.b(offset), s3.i_2.a(offset), 0.0f, 0.0f, 12);
                        h0.p1_2 measurePolicy = h0.o1_2.a(arrangement, u1.c_2.j, composer, 0);
                        int hashCode = Long.hashCode(composer.T);
                        g1.s1_2 localMap = composer.m();
                        androidx.compose.ui.Modifier layoutModifier = u1.a_2.c(composer, paddedModifier);
                        u2.h_2.r0.getClass();
                        u2.f_2 constructor = u2.g_2.b;
                        composer.c0();
                        if (composer.S) {
                            composer.l(constructor);
                        } else {
                            composer.m0();
                        }
                        g1.i_2.G(composer, measurePolicy, u2.g_2.f);
                        g1.i_2.G(composer, localMap, u2.g_2.e);
                        g1.i_2.w(composer, hashCode, u2.g_2.g);
                        g1.i_2.C(composer, u2.g_2.h);
                        g1.i_2.G(composer, layoutModifier, u2.g_2.d);
                        boolean sourceChanged = composer.i(errorSource);
                        Object remembered = composer.M();
                        // The SizeCheckLambda is rebuilt only when the error source reports a
                        // change or the stored value is the g1.n_2.a sentinel. Kinds 0 and 1 of
                        // that lambda run the same position test.
                        if (sourceChanged || remembered == empty) {
                            remembered = new SizeCheckLambda(errorSource, 0);
                            composer.j0(remembered);
                        }
                        Function0 check = (Function0) remembered;
                        // The caller's modifier2 is already applied to the row, so the control
                        // inside it gets the plain u1.n_2.a and modifier2 is not applied twice.
                        androidx.compose.ui.Modifier baseModifier = u1.n_2.a;
                        c9.a_2.h(6, composer, check, baseModifier, flag);
                        composer.q(true);
                        composer.q(false);
                    } else {
                        // An unspecified seed builds no row. The control takes modifier2 directly,
                        // with 0 instead of 6 as its first argument.
                        composer.Y(4389176);
                        boolean sourceChanged = composer.i(errorSource);
                        Object remembered = composer.M();
                        if (sourceChanged || remembered == empty) {
                            remembered = new SizeCheckLambda(errorSource, 1);
                            composer.j0(remembered);
                        }
                        c9.a_2.h(0, composer, (Function0) remembered, modifier2, flag);
                        composer.q(false);
                    }
                } else {
                    composer.S();
                }
                break;
            default:
                List items = (List) this.payload;
                s3.c_2 density = (s3.c_2) this.state;
                g1.t_2 composer2 = (g1.t_2) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                if (composer2.P(changed2 & 1, (changed2 & 3) != 2)) {
                    // When disabled, only an empty group is opened and closed, so nothing is
                    // shown.
                    if (this.enabled) {
                        composer2.Y(580142293);
                        androidx.compose.ui.Modifier fullWidthModifier = androidx.compose.foundation.layout.b_2.d(u1.n_2.a, 1.0f);
                        g1.f_2 empty = g1.n_2.a;
                        Object rememberedBlock = composer2.M();
                        // This block depends on no input, so it is created on the first run and
                        // reused after that.
                        if (rememberedBlock == empty) {
                            rememberedBlock = new gp.m0_2(4);
                            composer2.j0(rememberedBlock);
                        }
                        Function0 block = (Function0) rememberedBlock;
                        n8.a_2.p(fullWidthModifier, block);
                        h0.g_2 paddingValues = h0.i_2.g(8);
                        // Items, density and seed are checked with a plain |, so each check always
                        // runs. The content lambda is rebuilt if any of them reports a change or
                        // the stored value is the sentinel.
                        boolean inputsChanged = composer2.i(items) | composer2.g(density);
                        long seedValue = this.seed;
                        boolean anyChanged = inputsChanged | composer2.f(seedValue);
                        Object rememberedContent = composer2.M();
                        if (anyChanged || rememberedContent == empty) {
                            rememberedContent = new an.h1_2(items, seedValue, density, 3);
                            composer2.j0(rememberedContent);
                        }
                        Function1 content = (Function1) rememberedContent;
                        // The remembered content goes in the ninth argument position, and the
                        // 8-unit padding values go in the fourth.
                        k7.i_2.b(fullWidthModifier, null, null, paddingValues, null, null, false, null, content, composer2, 24576, 494);
                        composer2.q(false);
                    } else {
                        composer2.Y(581412735);
                        composer2.q(false);
                    }
                } else {
                    composer2.S();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
