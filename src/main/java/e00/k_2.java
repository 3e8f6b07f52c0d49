/*
 * Returns the serializer held in j_2.a, without lazy creation.
 */
package e00;

public final class k_2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return j_2.a;
    }
}
