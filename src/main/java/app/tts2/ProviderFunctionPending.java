package app.tts2;

import app.model.serial.ReadingLocator;
import app.ui.lifecycle.QueueRecordFactory;
import direction.DirectionOption;
import direction.DirectionSetting;
import direction.ReadingDirection;
import feedback.HelpArticleEntitySerializer;
import io.github.zentelin.krdb.internal.interop.realmcJNI;
import px.r1_2;

/** Members of ProviderFunction that nothing in the app calls (no ProviderFunction(n) call anywhere for n = 0, 14, 16,
 * 17, 20 to 28 or other values); moved out unchanged: they need kotlinx.serialization and coroutine internals under
 * obfuscated names (px, pt), the realm interop (krdb), direction.*, ReadingLocator and QueueRecordFactory, which
 * exist nowhere, and TtsPanelUi's Dp gap, which Java cannot read.
 * Index 6 is here too although app/store/CheckoutPaymentCoroutine.kt (left out of the build: RetryHelper and
 * SdkInitializer.hasCftStatusChangedSince exist nowhere) builds ProviderFunction(6): SdkInitializer.f() exists
 * nowhere and nothing tells what it returned. Put it back once that caller is mended. */
final class ProviderFunctionPending {
    public final int index;

    ProviderFunctionPending(int index) {
        this.index = index;
    }

    public final Object invoke() {
        switch (this.index) {
            case 0: {
                float gap = TtsPanelUi.gapSmall;
                return "tts.full_player.preparing";
            }
            case 6:
                return SdkInitializer.f();
            case 14:
                return ReadingLocator.Companion.serializer();
            case 16:
                // If nextInt(n) yields 0 to n-1, the result lies in 65536 to 2147483647.
                // 2147418111 + 65536 is exactly Integer.MAX_VALUE, so the sum never overflows.
                return pt.e_2.b.f().nextInt(2147418112) + 65536;
            case 17: {
                r1_2 elementSerializer = r1_2.a;
                return new px.g0_2(elementSerializer, elementSerializer, 1);
            }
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
