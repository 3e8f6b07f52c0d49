/*
 * Handles taps on the About screen, with kind choosing the action: kind 0 counts version taps,
 * kind 1 counts logo taps, and any other kind opens a link flow. Both counters live on the shared
 * AboutActivity, so the version listener must reach seven before the logo listener counts at all.
 * The link kinds look up the current language, build an AboutLinkHandler and launch a coroutine
 * that pairs a ConsentCheckContinuation with an error handler wrapping a PolicyLinkHandler. Kind 2
 * passes variant 1 to the link and policy helpers and 0 to the continuation, and other kinds pass
 * the reverse.
 */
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
import kotlinx.coroutines.CoroutineScope;
import app.coroutines.CoroutineDelays;
import v9.Logger2;


public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final AboutActivity activity;

    /**
     * Kind is fixed per instance, and one activity can hold several listeners with different kinds
     * that share its counters.
     */
    public AboutClickListener(AboutActivity aboutActivity, int kind) {
        this.kind = kind;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        AboutActivity aboutActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Tapping the version 7 times and then the logo 3 times opens the lab page.
                int versionClicks = aboutActivity.versionClickCount;
                // The count stops at 7, and further version taps return without change, so the
                // exact-7 check in the logo branch stays reachable.
                if (versionClicks < 7) {
                    aboutActivity.versionClickCount = versionClicks + 1;
                    Logger2.log("AboutActivity", g0_2.g(aboutActivity.versionClickCount, "版本号被点击了 ", " 次"));
                    return;
                }
                return;
            case 1:
                // Logo taps count only once the version count is exactly 7, and taps before that
                // are ignored rather than stored.
                if (aboutActivity.versionClickCount == 7 && aboutActivity.logoClickCount < 3) {
                    int logoClicks = aboutActivity.logoClickCount + 1;
                    aboutActivity.logoClickCount = logoClicks;
                    Logger2.log("AboutActivity", g0_2.g(logoClicks, "Logo 图片被点击了 ", " 次"));
                    // On the third counted logo tap both counters go back to 0 before the lab page
                    // starts, so the whole sequence must be repeated to open it again.
                    if (aboutActivity.logoClickCount == 3) {
                        Logger2.log("AboutActivity", TextBuilder.concat("版本号的点击次数（ ", aboutActivity.versionClickCount, aboutActivity.logoClickCount, " 次 ）和 Logo 图片的点击次数（ ", " 次 ）满足条件，重置次数为 0"));
                        aboutActivity.versionClickCount = 0;
                        aboutActivity.logoClickCount = 0;
                        Logger2.log("AboutActivity", "满足点击次数条件，打开 Lab Page");
                        aboutActivity.startActivity(new Intent(aboutActivity, (Class<?>) LabPageActivity.class));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                Language currentLanguage = AppUtil.INSTANCE.getCurrentLanguage();
                AboutLinkHandler aboutLinkHandler = new AboutLinkHandler(aboutActivity, 1);
                // The lookup is repeated once when the first result is null, and if it is still
                // null, null is passed on to both helpers.
                if (currentLanguage == null) {
                    currentLanguage = AppUtil.INSTANCE.getCurrentLanguage();
                }
                CoroutineScope scope = CoroutineDelays.createScope();
                ErrorReporter2 errorReporter = ErrorReporter2.INSTANCE;
                CoroutineDelays.launch(scope, new CoroutineErrorHandler(new PolicyLinkHandler(currentLanguage, aboutLinkHandler, 1)), null, new ConsentCheckContinuation(aboutLinkHandler, currentLanguage, null, 0), 2);
                return;
            default:
                Language currentLanguage2 = AppUtil.INSTANCE.getCurrentLanguage();
                AboutLinkHandler aboutLinkHandler2 = new AboutLinkHandler(aboutActivity, 0);
                if (currentLanguage2 == null) {
                    currentLanguage2 = AppUtil.INSTANCE.getCurrentLanguage();
                }
                CoroutineScope scope2 = CoroutineDelays.createScope();
                ErrorReporter2 errorReporter2 = ErrorReporter2.INSTANCE;
                CoroutineDelays.launch(scope2, new CoroutineErrorHandler(new PolicyLinkHandler(currentLanguage2, aboutLinkHandler2, 0)), null, new ConsentCheckContinuation(aboutLinkHandler2, currentLanguage2, null, 1), 2);
                return;
        }
    }
}
