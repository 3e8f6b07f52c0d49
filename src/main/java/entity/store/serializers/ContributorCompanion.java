/*
 * Returns the INSTANCE singleton of the named serializer; Contributor exposes it as its Companion.
 */
package entity.store.serializers;

public final class ContributorCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AlipayInfoSerializer.INSTANCE;
    }
}
