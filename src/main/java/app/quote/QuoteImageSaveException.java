/*
 * Checked exception for a failed quote image save, keeping the target path and the cause.
 */
package app.quote;

public final class QuoteImageSaveException extends Exception {
    public final String path;

    public QuoteImageSaveException(Exception cause, String path) {
        super("quote image save failed at ".concat(path), cause);
        this.path = path;
    }
}
