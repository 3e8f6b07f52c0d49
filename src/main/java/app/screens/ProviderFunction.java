/*
 * Runs one of many unrelated provider bodies in invoke(), chosen by the kind fixed at
 * construction. Some bodies return a value: the SDK, a main-thread Handler, a view model, a
 * dependency bundle or a screen tag string. Others act and return Unit, such as toggling TTS
 * playback or showing a toast. Cases that use new build a fresh object on every invoke() call, so
 * a caller that wants one shared instance must keep the first result itself.
 */
package app.screens;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.financialconnections.model.OwnershipRefresh;
import com.stripe.android.link.serialization.PopupPayload;
import com.pelnetec.talnenia.R;
import com.pelnetec.talnenia.base.APP;
import com.pelnetec.talnenia.drm.DrmDependencies;
import com.pelnetec.talnenia.security.NativeAppGuard;
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity;

import app.account.AccountRepository;
import app.dispatch3.SwitchFunction;
import app.player.PlayerState;
import app.publicip.PublicIpFetcher;
import app.register.RegisterEntryScreen;
import app.register.RegisterEntryViewModel;
import app.ttsoverlay.GlobalTtsOverlay;
import app.tts4.SdkInitializer;
import app.util9.CftManager;
import app.util9.NetworkEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import widget.WidgetVersionEntity;

import tts.TtsSingleton;

import ui.toast.ToastUtils;

public final class ProviderFunction implements Function0 {
    // Selects which provider body invoke() runs.
    public final int kind;

    public ProviderFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds above 28, and negative kinds, fall through to default and return the QR-login
        // close tag, so an out-of-range kind never throws here.
        switch (this.kind) {
            case 0:
                return OwnershipRefresh.b();
            case 1:
                return OwnershipRefresh.Status.a();
            case 2:
                APP appVar = APP.INSTANCE;
                return NativeAppGuard.getGuardState();
            case 3:
                APP appVar2 = APP.INSTANCE;
                return NativeAppGuard.getGuardToken();
            case 4:
                APP appVar3 = APP.INSTANCE;
                long jGuardHandle = NativeAppGuard.getGuardHandle();
                // True only when the 8 bit of the guard handle is set and every bit in mask 4080
                // (values 16 through 2048) is clear. For example, handle 8 gives true, handle 24
                // gives false because 16 lies in the mask, and handle 4 gives false.
                return Boolean.valueOf(((int) (jGuardHandle & 8)) != 0 && ((int) (jGuardHandle & 4080)) == 0);
            case 5:
                // The network-changed check is skipped while startup is in progress, and Unit is
                // returned either way.
                if (!APP.startupInProgress) {
                    CftManager cftManagerInstance = CftManager.INSTANCE;
                    CftManager.requestCheck(NetworkEvent.NETWORK_CHANGED);
                }
                return Unit.INSTANCE;
            case 6:
                GlobalTtsOverlay.togglePlayback();
                return Unit.INSTANCE;
            case 7:
                TtsSingleton instance = TtsSingleton.INSTANCE;
                // The click event is logged only when the singleton is initialized and is playing,
                // buffering or paused. The toggle below runs in every case, even when the
                // singleton is uninitialized.
                if (TtsSingleton.isInitialized()) {
                    PlayerState playerState = TtsSingleton.requireInstance().snapshot.state;
                    if (playerState == PlayerState.PLAYING || playerState == PlayerState.BUFFERING || playerState == PlayerState.PAUSED) {
                        TtsSingleton.requireCloudEngine().logEvent("V1_TTS_Mini_Player_Click", "ActionType", "play/pause");
                    }
                }
                GlobalTtsOverlay.togglePlayback();
                return Unit.INSTANCE;
            // Kinds 8 and 11 have no effect and just return Unit.
            case 8:
                return Unit.INSTANCE;
            case 9:
                return "screen.restricted_installation.root";
            case 10:
                return new DrmDependencies(new WidgetVersionEntity(13), new WidgetVersionEntity(14), new WidgetVersionEntity(15), new SwitchFunction(19), new SwitchFunction(20));
            case 11:
                return Unit.INSTANCE;
            case 12:
                // Kinds 12 and 13 behave the same: each call goes through requireSdk again, and
                // nothing is cached here.
                SdkInitializer sdkInitializer = SdkInitializer.INSTANCE;
                return SdkInitializer.requireSdk();
            case 13:
                SdkInitializer sdkInitializer2 = SdkInitializer.INSTANCE;
                return SdkInitializer.requireSdk();
            case 14:
                // Builds a new Handler bound to the main looper on each call, so work posted to it
                // runs on the main thread.
                return new Handler(Looper.getMainLooper());
            case 15:
                return new PublicIpFetcher();
            case 16:
                return PopupPayload.f();
            case 17:
                return PopupPayload.a();
            case 18:
                return PopupPayload.e();
            case 19:
                return PopupPayload.d();
            case 20:
                return PopupPayload.b();
            case 21:
                return PopupPayload.CardBrandChoice.a();
            case 22:
                ToastUtils.showShortToast(R.string.data_exception_prompt);
                return Unit.INSTANCE;
            case 23:
                int i10 = RegisterEntryActivity.$stable;
                // Each call builds a new view model with its own new AccountRepository. Reading
                // $stable first initializes RegisterEntryActivity if it was not initialized yet.
                return new RegisterEntryViewModel(new AccountRepository());
            case 24:
                // Kinds 24 and 25 read contentPadding, which initializes RegisterEntryScreen if
                // needed, before returning their fixed tag strings.
                float fRoundToInt = RegisterEntryScreen.contentPadding;
                return "screen.register_entry.root";
            case 25:
                float fRoundToInt2 = RegisterEntryScreen.contentPadding;
                return "screen.register_entry.account_register";
            case 26:
                return "screen.qr_login.root";
            case 27:
                return "screen.qr_login.retry";
            case 28:
                return "screen.qr_login.success.icon";
            default:
                return "screen.qr_login.close";
        }
    }

    public ProviderFunction(GlobalTtsOverlay overlay, int kind) {
        this.kind = kind;
    }
}
