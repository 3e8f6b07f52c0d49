/*
 * Declares three constants with no behaviour of their own.
 */
package http.auth;

public enum HeaderEncoding {
    QUOTED_WHEN_REQUIRED,
    QUOTED_ALWAYS,
    URI_ENCODE
}
