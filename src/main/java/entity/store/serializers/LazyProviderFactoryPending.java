package entity.store.serializers;

import com.stripe.android.uicore.StripeThemeKt;
import textselect.TextSelectMenu;

/**
 * Members of LazyProviderFactory that nothing in the app calls; moved out unchanged: they need
 * classes that exist nowhere (PriceDOSerializer, textselect.TextSelectMenu, scrambled g1/t1 names)
 * and Stripe's internals (StripeThemeKt).
 */
final class LazyProviderFactoryPending {
    public int index;

    public final Object invoke() {
        switch (this.index) {
            case 5:
                return new px.d_2(PriceDOSerializer.INSTANCE, 0);
            case 16:
                // the field is only read; its value is unused
                int i = TextSelectMenu.ZERO;
                // Callers get Boolean.TRUE here, so each caller must cast according to the index
                // it used.
                return Boolean.TRUE;
            case 20: {
                // the field is only read; its value is unused
                g1.b3_2 value = t1.f_2.a;
                // Cases 20 and 21 yield null, so a caller of these indexes must accept a null
                // result.
                return null;
            }
            case 21: {
                // the field is only read; its value is unused
                g1.b3_2 value = t1.h_2.a;
                return null;
            }
            case 22:
                return StripeThemeKt.l();
            case 23:
                return StripeThemeKt.n();
            case 24:
                return StripeThemeKt.k();
            case 25:
                return StripeThemeKt.i();
            case 26:
                return StripeThemeKt.j();
            case 27:
                return StripeThemeKt.b();
            case 28:
                return StripeThemeKt.d();
            // Any index above 28, and any negative index, lands here.
            default:
                return StripeThemeKt.c();
        }
    }
}
