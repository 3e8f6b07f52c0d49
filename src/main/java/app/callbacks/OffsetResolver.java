/*
 * Contract for mapping a character index within a layout to a long offset.
 */
package app.callbacks;

public interface OffsetResolver {

    long resolveOffset(AuthLogoutResponse textLayout, int characterIndex);
}
