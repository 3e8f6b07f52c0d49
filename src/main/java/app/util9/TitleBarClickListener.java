/*
 * Click handler that lets only one tap through. It disables clickShield, then passes a
 * CheckoutPaymentCoroutine built from its fields to d0_2.C, together with the activity wrapped by
 * h1_2.f and ErrorReporter2.errorCollector.
 */
package app.util9;

import android.view.View;
import android.widget.ImageView;

import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout;

import app.store.CheckoutPaymentCoroutine;
import app.tts4.BaseActivity;
import app.tts4.ErrorReporter2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class TitleBarClickListener implements View.OnClickListener {
    public final ImageView clickShield;
    public final BaseActivity activity;
    public final CommTopTitleLayout toolbar;
    public final Function0 onTaskCompleted;
    public final long delayMs;
    public final Function3 onHandleError;
    
    public TitleBarClickListener(ImageView clickShield, BaseActivity activity, CommTopTitleLayout toolbar, Function0 onTaskCompleted, long delayMs, Function3 onHandleError) {
        this.clickShield = clickShield;
        this.activity = activity;
        this.toolbar = toolbar;
        this.onTaskCompleted = onTaskCompleted;
        this.delayMs = delayMs;
        this.onHandleError = onHandleError;
    }

    @Override
    public void onClick(View v) {
        // Later taps return here while clickShield stays disabled. This listener never re-enables
        // it, but the coroutine receives clickShield as its last constructor argument.
        if (!clickShield.isEnabled()) {
            return;
        } else {
            // Disabled before the launch call, so the next tap already finds it off.
            clickShield.setEnabled(false);
            tw.d0_2.C(androidx.lifecycle.h1_2.f(activity), ErrorReporter2.errorCollector, null, new CheckoutPaymentCoroutine(activity, toolbar, onTaskCompleted, delayMs, onHandleError, clickShield, null), 2);
            return;
        }
    }
}
