package entity.store.serializers;

import app.compat.AndroidUtils;
import app.model.serial.ImageFilter;
import app.model.serial.ReadingProgression;
import app.model.serial.TextAlign;
import com.stripe.android.uicore.StripeThemeKt;
import kotlin.jvm.functions.Function0;
import textselect.TextSelectMenu;

/**
 * One Function0 class serves many lazy providers; the index fixed at construction picks which
 * value invoke() builds.
 */
public final class LazyProviderFactory implements Function0 {
    public final int index;

    public LazyProviderFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Every call builds its result anew. Indexes 0 to 14 wrap a serializer, and some
        // serializers repeat under several indexes, such as AuthorEntitySerializer at 1, 2, 3 and
        // 8.
        switch (this.index) {
            case 0:
                return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
            case 1:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 2:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 3:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 4:
                return new px.d_2(ActivityEntitySerializer.INSTANCE, 0);
            case 5:
                return new px.d_2(PriceDOSerializer.INSTANCE, 0);
            case 6:
                return new px.d_2(ProductEntitySerializer.INSTANCE, 0);
            case 7:
                return new px.d_2(FileEntitySerializer.INSTANCE, 0);
            case 8:
                return new px.d_2(AuthorEntitySerializer.INSTANCE, 0);
            case 9:
                return new px.d_2(CategoryEntitySerializer.INSTANCE, 0);
            case 10:
                return new px.d_2(ResourceAttributeEntitySerializer.INSTANCE, 0);
            case 11:
                return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
            case 12:
                return new px.d_2(ShareChannelLinkSerializer.INSTANCE, 0);
            case 13:
                return new px.d_2(ProductEntitySerializer.INSTANCE, 0);
            case 14:
                return new px.d_2(TrialTocNodeEntitySerializer.INSTANCE, 0);
            case 15:
                // This is not a serializer but a boxed Integer. The cast drops the fraction, so
                // 80.75 becomes 80.
                return (int) AndroidUtils.dpToPixelsFloat(40.0f);
            case 16:
                // the field is only read; its value is unused
                int i = TextSelectMenu.ZERO;
                // Callers get Boolean.TRUE here, so each caller must cast according to the index
                // it used.
                return Boolean.TRUE;
            case 17:
                return ImageFilter.Companion.serializer();
            case 18:
                return ReadingProgression.Companion.serializer();
            case 19:
                return TextAlign.Companion.serializer();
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
