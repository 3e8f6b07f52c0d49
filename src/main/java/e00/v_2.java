/*
 * Returns w_2's serializer from its cached lazy delegate, created on first use.
 */
package e00;

public final class v_2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) w_2.$cachedSerializer$delegate.getValue();
    }
}
