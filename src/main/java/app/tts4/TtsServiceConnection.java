/*
 * Binds the overlay to the TTS media service and handles each binding event. A connect installs
 * the service and publishes UI state. A dead binding is rebound. A null binding is only unbound. A
 * disconnect either rebinds or clears the session, depending on the controller's state and whether
 * a saved snapshot exists.
 */
package app.tts4;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelnetec.talnenia.tts.service.TtsMediaService;

import app.player.PlayerState;
import app.tts2.TtsUiCoordinator;

import tts.TtsPlaybackController;
import tts.TtsSingleton;

public final class TtsServiceConnection implements ServiceConnection {
    public final GlobalTtsOverlay this$0;

    public TtsServiceConnection(GlobalTtsOverlay globalTtsOverlay) {
        this.this$0 = globalTtsOverlay;
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        GlobalTtsOverlay globalTtsOverlay = this.this$0;
        globalTtsOverlay.unbindTtsService();
        globalTtsOverlay.restoreServiceBinding("binding_died");
    }

    @Override // android.content.ServiceConnection
    public final void onNullBinding(ComponentName componentName) {
        this.this$0.unbindTtsService();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        GlobalTtsOverlay globalTtsOverlay = this.this$0;
        // The binder is used only while the overlay still counts itself as bound, so a connect
        // that arrives after an unbind is dropped.
        if (globalTtsOverlay.isServiceBound()) {
            // A binder that is not a TtsBinder is handled like a null binding: the service gets
            // unbound and the method returns.
            TtsMediaService.TtsBinder ttsBinder = binder instanceof TtsMediaService.TtsBinder ? (TtsMediaService.TtsBinder) binder : null;
            if (ttsBinder == null) {
                onNullBinding(componentName);
                return;
            }
            globalTtsOverlay.setMediaService(ttsBinder.getService());
            globalTtsOverlay.publishUiState(null);
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        PlayerState playerState;
        // The service reference is cleared before any decision, so nothing below can reach the
        // disconnected service.
        this.this$0.setMediaService(null);
        if (TtsSingleton.INSTANCE.isInitialized()) {
            playerState = TtsSingleton.INSTANCE.requireInstance().getState().getValue();
        } else {
            playerState = PlayerState.IDLE;
        }
        PlayerState playerState2 = playerState;
        boolean hasSnapshot = this.this$0.controller().loadActiveSessionSnapshot() != null;
        boolean uiVisible = TtsUiCoordinator.INSTANCE.getState().getValue().isVisible();
        io.sentry.android.core.AppLog.error("GlobalTtsOverlay", "全局 TTS 服务断开: state=" + playerState2 + ", hasSnapshot=" + hasSnapshot + ", uiVisible=" + uiVisible);
        // Three cases are checked in order. An active controller rebinds. An inactive controller
        // with a snapshot rebinds and keeps the snapshot. Everything else clears the session. If
        // the singleton is uninitialized, the state is taken as IDLE and both rebind branches are
        // skipped, so the session is cleared even when a snapshot exists.
        if (TtsSingleton.INSTANCE.isInitialized()) {
            if (TtsPlaybackController.isActiveState(playerState2)) {
                this.this$0.restoreServiceBinding("service_disconnected");
                return;
            }
        }
        if (hasSnapshot && TtsSingleton.INSTANCE.isInitialized()) {
            io.sentry.android.core.AppLog.warn("GlobalTtsOverlay", "服务断开且控制器非活跃（state=" + playerState2 + "），但快照存在，保留快照并尝试恢复服务");
            this.this$0.restoreServiceBinding("service_disconnected_with_snapshot");
            return;
        }
        this.this$0.clearStaleSession("service_disconnected_without_active_session, state=" + playerState2);
    }
}
