/*
 * Runs one of two settings actions on the shared SettingActivity when invoked and always returns
 * Unit: kind 0 logs out, and any other kind opens DiagnosticsActivity.
 */
package app.core2;

import android.content.Intent;

import analytics.Analytics;
import app.booknote.MineFragment;
import app.epub.AppHelper;
import app.epub.ValueDispatcher;
import app.sync.SyncLauncher;
import app.tts4.BaseActivity;
import app.event.LogoutEvent;
import app.prefs.PreferenceEditor;

import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity;
import com.pelnetec.talnenia.ui.SettingActivity;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.greenrobot.eventbus.EventBus;

public final class SettingCallback implements Function0 {
    public final int kind;
    public final SettingActivity activity;

    public SettingCallback(SettingActivity settingActivity, int i) {
        this.kind = i;
        this.activity = settingActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                // Logs the user out and resets the app state.
                Analytics.logEvent("V1_User_Logout");
                // The user is cleared and sync stopped before LoginUserId is removed and
                // LogoutEvent is posted, so subscribers to the event already see no logged-in
                // user. The store page opens and analytics is told of the logout only after that.
                MineFragment.Companion.setCurrentUser(null);
                SyncLauncher.INSTANCE.stopSync(baseActivity, true);
                HashMap cache = PreferenceEditor.cache;
                ValueDispatcher.getAppConfig().remove("LoginUserId");
                EventBus.getDefault().post(new LogoutEvent());
                AppHelper.openStore(baseActivity);
                Analytics.onLogout();
                return unit;
            default:
                // Any kind other than 0 lands here, including negative values.
                baseActivity.startActivity(new Intent(baseActivity, (Class<?>) DiagnosticsActivity.class));
                return unit;
        }
    }
}
