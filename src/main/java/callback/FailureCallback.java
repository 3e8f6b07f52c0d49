/*
 * Single-method callback that receives an ErrorInfo when an operation fails.
 */
package callback;

import errors.ErrorInfo;

public interface FailureCallback {
    void onFailure(ErrorInfo error);
}
