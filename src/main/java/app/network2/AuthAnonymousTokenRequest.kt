/*
 * Serializable request body that carries three client identifiers plus a fixed scope of
 * "anonymous", with equality, hashing and text built from all four values.
 */
package app.network2

import kotlinx.serialization.Serializable

@Serializable
public class AuthAnonymousTokenRequest(
    public val clientId: String,
    public val appId: String,
    public val instanceId: String) {
    /**
     * Declared in the body with an initializer, so every instance has "anonymous"; whether it is
     * written out depends on the format's encodeDefaults setting.
     */
    public val scope: String = "anonymous"

    override public fun equals(other: Any?): Boolean {if (this === other) return true
        if (other !is AuthAnonymousTokenRequest) {return false }

        if (this.clientId != other.clientId) {return false }

        if (this.appId != other.appId) {return false }

        if (this.instanceId != other.instanceId) {return false }

        if (this.scope != other.scope) {return false }

        return true }
    /**
     * Combines the same four fields that equals checks, using 31 as the multiplier, so equal
     * requests always hash alike.
     */
    override public fun hashCode(): Int {var result = clientId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + scope.hashCode()
        return result }

    override public fun toString(): String =
            "AuthAnonymousTokenRequest(clientId=" + clientId + ", appId=" + appId + ", instanceId=" + instanceId + ", scope=" + scope + ")"

public companion object

}
