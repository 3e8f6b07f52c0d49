/*
 * Single-method callback that receives an utterance id when an operation succeeds.
 */
package callback;

public interface SuccessCallback {
    void onSuccess(Object utteranceId);
}
