/*
 * Dialog button listener that drives the splash activity. The kind chosen at construction decides
 * whether a click continues startup or closes the activity.
 */
package app.tts4;

import android.content.DialogInterface;

import com.pelnetec.talnenia.base.SplashActivity;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final SplashActivity activity;

    public SplashDialogClickListener(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SplashActivity splashActivity = this.activity;
        // Kind 0 calls proceed. Any other kind calls finish. The clicked button index which is
        // never read, so the outcome depends only on kind.
        switch (this.kind) {
            case 0:
                splashActivity.proceed();
                break;
            default:
                splashActivity.finish();
                break;
        }
    }
}
