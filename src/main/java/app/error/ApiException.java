/*
 * A checked exception that carries a numeric code, a message and an optional ErrorDetail, along
 * with mutable timestamp and retryable fields; getCause always returns null and getMessage returns
 * the stored message.
 */
package app.error;

import api.entity.ErrorDetail;

public final class ApiException extends Exception {
    public final int code;
    public final String message;
    public ErrorDetail detail;
    public Long timestamp;
    public boolean retryable;

    public ApiException(int code, String message, ErrorDetail detail) {
        super(message, null);
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public final Throwable getCause() {
        return null;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
