/*
 * Receives updates from a payment flow: errors and outcome events to log, user messages, and
 * completion.
 */
package app.payment;

import app.analytics.PaymentOutcome;

public interface StatusCallback {
    void logError(String message, Throwable throwable);
    
    void logEvent(String message, PaymentOutcome event);
    
    void onDone();
    
    void onMessage(String message);
}
