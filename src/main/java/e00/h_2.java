/*
 * Returns i_2's serializer from its cached lazy delegate, created on first use.
 */
package e00;

public final class h_2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) i_2.$cachedSerializer$delegate.getValue();
    }
}
