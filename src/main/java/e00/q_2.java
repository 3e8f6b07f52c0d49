/*
 * Returns r's serializer from its cached lazy delegate, created on first use.
 */
package e00;

public final class q_2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) r.$cachedSerializer$delegate.getValue();
    }
}
