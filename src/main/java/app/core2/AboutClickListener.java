package app.core2;

import android.content.Intent;
import android.view.View;

import app.constants.Language;
import app.parcel.TextBuilder;
import app.tts4.ConsentCheckContinuation;
import app.tts4.CoroutineErrorHandler;
import app.tts4.ErrorReporter2;
import app.tts4.PolicyLinkHandler;
import app.util9.AppUtil;
import com.google.android.gms.internal.play_billing.g0_2;
import com.pelnetec.talnenia.tools.test.LabPageActivity;
import com.pelnetec.talnenia.ui.AboutActivity;
import coroutine.CoroutineDelays;
import v9.Logger2;

import java.util.HashMap;

/**
 * One listener type shared by four About-page controls, chosen by kind. Kind 0 counts version taps
 * and kind 1 counts logo taps. Kind 2 and every other kind launch a coroutine that opens a link
 * through a consent check.
 */
public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int i) {
        this.kind = i;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        AboutActivity aboutActivity = this.activity;
        switch (i) {
            case 0:
                // Tapping the version 7 times and then the logo 3 times opens the lab page.
                int i2 = aboutActivity.unusedStateFirst;
                // The version count stops at 7. Extra taps change nothing, so tapping too often
                // cannot break the sequence.
                if (i2 < 7) {
                    aboutActivity.unusedStateFirst = i2 + 1;
                    Logger2.log("AboutActivity", g0_2.g(aboutActivity.unusedStateFirst, "版本号被点击了 ", " 次"));
                    return;
                }
                return;
            case 1:
                // Logo taps count only while the version count is exactly 7. Earlier logo taps are
                // ignored without resetting anything.
                if (aboutActivity.unusedStateFirst == 7 && aboutActivity.unusedStateSecond < 3) {
                    int i3 = aboutActivity.unusedStateSecond + 1;
                    aboutActivity.unusedStateSecond = i3;
                    Logger2.log("AboutActivity", g0_2.g(i3, "Logo 图片被点击了 ", " 次"));
                    if (aboutActivity.unusedStateSecond == 3) {
                        Logger2.log("AboutActivity", TextBuilder.concat("版本号的点击次数（ ", aboutActivity.unusedStateFirst, aboutActivity.unusedStateSecond, " 次 ）和 Logo 图片的点击次数（ ", " 次 ）满足条件，重置次数为 0"));
                        // Both counters reset before the lab page opens, so the full 7 + 3
                        // sequence must be repeated to open it again.
                        aboutActivity.unusedStateFirst = 0;
                        aboutActivity.unusedStateSecond = 0;
                        Logger2.log("AboutActivity", "满足点击次数条件，打开 Lab Page");
                        aboutActivity.startActivity(new Intent(aboutActivity, (Class<?>) LabPageActivity.class));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                int i4 = AboutActivity.defaultFlag;
                HashMap hashMap = AppUtil.dialogCache;
                Language currentLanguage = AppUtil.getCurrentLanguage();
                AboutLinkHandler aboutLinkHandler = new AboutLinkHandler(aboutActivity, 1);
                // A null language triggers one more lookup. Whatever that lookup returns is passed
                // on.
                if (currentLanguage == null) {
                    currentLanguage = AppUtil.getCurrentLanguage();
                }
                yw.d_2 scope = CoroutineDelays.defaultScope();
                ErrorReporter2 errorReporter = ErrorReporter2.INSTANCE;
                // Kind 2 pairs link variant 1 with continuation variant 0. The default branch uses
                // the reverse pairing. Both branches share one AboutLinkHandler and language.
                CoroutineDelays.launch(scope, new CoroutineErrorHandler(new PolicyLinkHandler(currentLanguage, aboutLinkHandler, 1)), null, new ConsentCheckContinuation(aboutLinkHandler, currentLanguage, null, 0), 2);
                return;
            default:
                int i6 = AboutActivity.defaultFlag;
                HashMap hashMap2 = AppUtil.dialogCache;
                Language currentLanguage2 = AppUtil.getCurrentLanguage();
                AboutLinkHandler aboutLinkHandler2 = new AboutLinkHandler(aboutActivity, 0);
                if (currentLanguage2 == null) {
                    currentLanguage2 = AppUtil.getCurrentLanguage();
                }
                yw.d_2 scope2 = CoroutineDelays.defaultScope();
                ErrorReporter2 errorReporter2 = ErrorReporter2.INSTANCE;
                CoroutineDelays.launch(scope2, new CoroutineErrorHandler(new PolicyLinkHandler(currentLanguage2, aboutLinkHandler2, 0)), null, new ConsentCheckContinuation(aboutLinkHandler2, currentLanguage2, null, 1), 2);
                return;
        }
    }
}
