package app.tts2;

import app.model.serial.ReadingLocator;
import app.model.serial.ReadingProgression;
import app.sso.SsoLog;
import app.sso.SsoProvider;
import app.store.PurchaseStatusPoller;
import app.store.ScopedLoader;
import app.tts4.SdkInitializer;
import app.ui.lifecycle.QueueRecordFactory;
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity;
import com.pelnetec.talnenia.ui.store.ProductActiveActivity;
import direction.DirectionOption;
import direction.DirectionSetting;
import direction.ReadingDirection;
import drm.RetryCoroutine;
import entity.store.serializers.ProductType;
import feedback.HelpArticleEntitySerializer;
import io.github.zentelin.krdb.internal.interop.realmcJNI;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import px.r1_2;
import tw.z1_2;

/**
 * One Function0 per index. invoke switches on the index and builds a new result on each call for
 * most branches. Indices 0 to 28 have their own branch, and any other value, negative ones
 * included, reaches the default.
 */
public final class ProviderFunction implements Function0 {
    public final int index;

    public ProviderFunction(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                float gap = TtsPanelUi.gapSmall;
                return "tts.full_player.preparing";
            }
            case 1: {
                z1_2 job = tw.d0_2.e();
                ax.f_2 dispatcher = tw.n0_2.a;
                yw.d_2 scope = tw.d0_2.c(bc.a_2.y(job, yw.n_2.a));
                // Index 2 is handed to the loader instead of being called here, so this branch
                // never reaches SdkInitializer.requireSdk().
                ProviderFunction provider = new ProviderFunction(2);
                return new ScopedLoader(scope, provider);
            }
            case 2: {
                SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
                return SdkInitializer.requireSdk().h.n();
            }
            case 3:
                return "screen.edition_purchase_warning.root";
            case 4:
                return "screen.edition_purchase_warning.books";
            case 5: {
                String checkoutProcess = OrderConfirmActivity.checkoutProcess;
                // The two retries differ only in their second argument, 5 and 6.
                // PurchaseStatusPoller receives them by position.
                RetryCoroutine firstRetry = new RetryCoroutine(2, 5, null);
                RetryCoroutine secondRetry = new RetryCoroutine(2, 6, null);
                return new PurchaseStatusPoller(firstRetry, secondRetry);
            }
            case 6:
                return SdkInitializer.f();
            case 7:
                // Cases 7, 9 and 19 return Unit.INSTANCE.
                return Unit.INSTANCE;
            case 8: {
                int defaultFlag = ProductActiveActivity.DEFAULT_FLAG;
                return ProductType.ACTIVITY;
            }
            case 9: {
                int defaultFlag = ProductActiveActivity.DEFAULT_FLAG;
                return Unit.INSTANCE;
            }
            case 10:
                return "screen.purchase_guide.root";
            case 11:
                return "screen.purchase_guide.copy_link";
            case 12:
                return "screen.purchase_guide.open_browser";
            case 13:
                return "screen.purchase_guide.help_center";
            case 14:
                return ReadingLocator.Companion.serializer();
            case 15:
                return ReadingProgression.Companion.serializer();
            case 16:
                // If nextInt(n) yields 0 to n-1, the result lies in 65536 to 2147483647.
                // 2147418111 + 65536 is exactly Integer.MAX_VALUE, so the sum never overflows.
                return pt.e_2.b.f().nextInt(2147418112) + 65536;
            case 17: {
                r1_2 elementSerializer = r1_2.a;
                return new px.g0_2(elementSerializer, elementSerializer, 1);
            }
            case 18: {
                px.r0_2 elementSerializer = px.r0_2.a;
                return new px.d_2(elementSerializer, 0);
            }
            case 19:
                return Unit.INSTANCE;
            case 20:
                return DirectionOption.b();
            case 21:
                return DirectionSetting.b();
            case 22:
                return ReadingDirection.b();
            case 23: {
                SsoLog ssoLog = SsoProvider.log;
                return (QueueRecordFactory) SsoProvider.instanceRef.get();
            }
            // Cases 24 and 26 are built the same way as 18, and 27 the same way as 25. Each call
            // still returns a new instance.
            case 24: {
                px.r0_2 elementSerializer = px.r0_2.a;
                return new px.d_2(elementSerializer, 0);
            }
            case 25: {
                r1_2 elementSerializer = r1_2.a;
                return new px.d_2(elementSerializer, 0);
            }
            case 26: {
                px.r0_2 elementSerializer = px.r0_2.a;
                return new px.d_2(elementSerializer, 0);
            }
            case 27: {
                r1_2 elementSerializer = r1_2.a;
                return new px.d_2(elementSerializer, 0);
            }
            case 28: {
                HelpArticleEntitySerializer elementSerializer = HelpArticleEntitySerializer.INSTANCE;
                return new px.d_2(elementSerializer, 0);
            }
            // The class key is fetched from realmcJNI on every call that lands here.
            default: {
                int loaded = io.github.zentelin.krdb.internal.interop.p0_2.a;
                long invalidClassKey = realmcJNI.RLM_INVALID_CLASS_KEY_get();
                return new io.github.zentelin.krdb.internal.interop.c_2(invalidClassKey);
            }
        }
    }
}
