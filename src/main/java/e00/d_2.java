/*
 * Returns the serializer held in c_2.a, without lazy creation.
 */
package e00;

public final class d_2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return c_2.a;
    }
}
