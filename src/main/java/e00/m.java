/*
 * Returns n_2's serializer from its cached lazy delegate, created on first use.
 */
package e00;

public final class m {
    public final kotlinx.serialization.KSerializer serializer() {
        return (kotlinx.serialization.KSerializer) n_2.$cachedSerializer$delegate.getValue();
    }
}
