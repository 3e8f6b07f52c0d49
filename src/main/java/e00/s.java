/*
 * Returns t_2's serializer from its cached lazy delegate, created on first use.
 */
package e00;

public final class s {
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) t_2.$cachedSerializer$delegate.getValue();
    }
}
