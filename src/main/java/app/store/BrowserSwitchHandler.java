/*
 * Handles the outcome of preparing a browser-based payment step, but only while the host's tracker
 * still tracks this request. A failure outcome posts PaymentOutcome.FAILURE to failureTarget. A
 * ready outcome opens the payment URL in an activity started from an intent that the client
 * builds. When the launch succeeds, the encoded request is wrapped with the return URL and with
 * return and cancel callbacks. That wrapper is handed to the shared PaymentOrderTracker under its
 * lock, and only if the tracker still holds this request in PREPARING. Each launch failure posts
 * FAILURE through the host.
 */
package app.store;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.alipay.PaymentOutcome;
import app.core3.AppComponent;
import app.dialog.LoadingDialog;
import app.lambda.PaymentOrderTracker;
import app.quote.PickerConfig;
import app.scope.ScopeComposite;
import app.tts4.BaseActivity;
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable;
import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda;
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2;
import org.json.JSONObject;

public final class BrowserSwitchHandler {
    public final PayPalPaymentManager host;
    public final AppComponent request;
    public final ip.q_2 client;
    public final String returnUrl;
    public final ScopeComposite failureTarget;
    public final PickerConfig readerState;
    public BrowserSwitchHandler(PayPalPaymentManager host, AppComponent request, ip.q_2 client, String returnUrl, ScopeComposite failureTarget, PickerConfig readerState) {
        this.host = host;
        this.request = request;
        this.client = client;
        this.returnUrl = returnUrl;
        this.failureTarget = failureTarget;
        this.readerState = readerState;
    }
    /**
     * If the tracker no longer tracks this request, the method returns without doing anything, so
     * late results for an abandoned request are dropped.
     */
    public final void handleResult(ux.a_2 result) {
        PayPalPaymentManager host = this.host;
        AppComponent request = this.request;
        ip.q_2 client = this.client;
        String returnUrl = this.returnUrl;
        ScopeComposite failureTarget = this.failureTarget;
        PickerConfig readerState = this.readerState;
        if (((PaymentOrderTracker) host.state).isTracking(request)) {
            // Only two result types are handled: oa.q_2 posts FAILURE, oa.r goes on to the launch,
            // and any other type throws.
            if (!(result instanceof oa.r)) {
                if (!(result instanceof oa.q_2)) {
                    throw new a3.e_2();
                }
                host.postResult(failureTarget, PaymentOutcome.FAILURE);
                return;
            }
            BaseActivity activity = (BaseActivity) host.host;
            oa.r ready = (oa.r) result;
            ip.q_2 switchClient = (ip.q_2) client.b;
            oa.s params = ready.b;
            vj.a_2 pendingRequest;
            launch: {
                try {
                    // The options are passed to ip.q_2.f before the null check. A la.a_2 thrown
                    // there builds a message from the exception's text and selects the failure
                    // marker without opening anything.
                    b2.j_2 options = params.b;
                    ip.q_2.f(activity, options);
                } catch (la.a_2 e) {
                    String message = com.google.android.gms.internal.play_billing.g0_2.l("AndroidManifest.xml is incorrectly configured or another app defines the same browser switch url as this app. See https://developer.paypal.com/braintree/docs/guides/client-sdk/setup/android/v4#browser-switch-setup for the correct configuration: ",
                            e.getMessage());
                    new androidx.datastore.preferences.protobuf.l(message, (Throwable) null);
                    pendingRequest = new oa.z_2();
                    break launch;
                }
                b2.j_2 options = params.b;
                // Null options also select the failure marker.
                if (options != null) {
                    py.a_2 startResult;
                    start: {
                        try {
                            // f is called again here. A la.a_2 thrown at this point becomes the
                            // error start result.
                            ip.q_2.f(activity, options);
                        } catch (la.a_2 e) {
                            startResult = new la.d_2(e);
                            break start;
                        }
                        Uri url = (Uri) options.d;
                        int requestCode = options.b;
                        Uri appLinkUri = (Uri) options.e;
                        JSONObject metadata = (JSONObject) options.c;
                        // Launching from an activity that is finishing is refused and recorded as
                        // an error instead of calling startActivity.
                        if (activity.isFinishing()) {
                            la.a_2 error = new la.a_2("Unable to start browser switch while host Activity is finishing.");
                            startResult = new la.d_2(error);
                        } else {
                            Exception cause;
                            try {
                                // The request object is built from the options' request code, URL,
                                // metadata and app-link URI, and its b0() encoding becomes the
                                // success value once startActivity returns.
                                io.ktor.utils.io.internal.p_2 switchRequest = new io.ktor.utils.io.internal.p_2(requestCode, url, metadata, null,
                                        appLinkUri);
                                t.c_2 customTabsIntent = ((t.b_2) ((ip.r) switchClient.b).b).b();
                                Intent intent = customTabsIntent.a;
                                // The payment URL is set as the intent's data, and startActivity
                                // also receives the second value carried by the same intent
                                // holder.
                                intent.setData(url);
                                activity.startActivity(intent, customTabsIntent.b);
                                String encodedRequest = switchRequest.b0();
                                startResult = new la.e_2(encodedRequest);
                                break start;
                            } catch (ActivityNotFoundException e) {
                                cause = e;
                            } catch (la.a_2 e) {
                                cause = e;
                            }
                            la.a_2 error = new la.a_2("Unable to start browser switch without a web browser.", cause);
                            startResult = new la.d_2(error);
                        }
                    }
                    // The start outcome is reduced to a marker: an error gives oa.z_2, the encoded
                    // request gives oa.a0_2, and any other type throws.
                    if (startResult instanceof la.d_2) {
                        pendingRequest = new oa.z_2();
                    } else {
                        if (!(startResult instanceof la.e_2)) {
                            throw new a3.e_2();
                        }
                        String encodedRequest = ((la.e_2) startResult).a;
                        pendingRequest = new oa.a0_2(encodedRequest);
                    }
                } else {
                    new androidx.datastore.preferences.protobuf.l("BrowserSwitchOptions is null", (Throwable) null);
                    pendingRequest = new oa.z_2();
                }
            }
            if (pendingRequest instanceof oa.a0_2) {
                oa.a0_2 started = (oa.a0_2) pendingRequest;
                // onReturn captures the client and the started request, and onCancel captures
                // readerState. Both travel with the return URL inside PaymentReturnInfo.
                ReaderCallback2 onReturn = new ReaderCallback2(27, client, started);
                DispatchLambda onCancel = new DispatchLambda(13, readerState);
                PaymentReturnInfo returnInfo = new PaymentReturnInfo(returnUrl, onReturn, onCancel);
                PaymentOrderTracker tracker = (PaymentOrderTracker) host.state;
                // launchCheck is invoked outside the lock. If it returns false, the tracker is
                // left unchanged, no failure is posted and the loading dialog stays open.
                boolean canLaunch = (Boolean) ((MultiTaskRunnable) request.launchCheck).invoke();
                boolean awaitingReturn = false;
                if (canLaunch) {
                    // Only wait for the browser return while this request is still being prepared
                    synchronized (tracker) {
                        // The check and both writes happen under the tracker's lock, so no other
                        // synchronized update can change the phase between them. A request that
                        // has been replaced or has moved past PREPARING is left alone.
                        if (tracker.matches(request) && (BrowserSwitchState) tracker.phase == BrowserSwitchState.PREPARING) {
                            tracker.pendingReturn = returnInfo;
                            tracker.phase = BrowserSwitchState.AWAITING_RETURN;
                            awaitingReturn = true;
                        }
                    }
                }
                // The loading dialog is dismissed only after the tracker has switched to waiting
                // for the browser return.
                if (awaitingReturn) {
                    ((LoadingDialog) host.dialog).dismiss();
                }
            } else {
                // The failure marker posts FAILURE, and any other type throws.
                if (!(pendingRequest instanceof oa.z_2)) {
                    throw new a3.e_2();
                }
                host.postResult(failureTarget, PaymentOutcome.FAILURE);
            }
        }
    }
}
