/*
 * Holds an anonymous-token reply in which the access token, token type and expiry each appear
 * twice, once for snake_case keys and once for camelCase keys, next to a scope. Encoding and
 * decoding go through AuthAnonymousTokenResponseSerializer. Equality, hashing and the text form
 * all cover the same seven fields.
 */
package app.entity

import kotlinx.serialization.Serializable

/**
 * Defaults are null for the strings, 0 for the expiries and an empty string for scope; the
 * serializer relies on these same defaults when keys are absent or omitted.
 */
@Serializable(with = AuthAnonymousTokenResponseSerializer::class)
public class AuthAnonymousTokenResponse(
    public val accessTokenSnake: String? = null,
    public val tokenTypeSnake: String? = null,
    public val expiresInSnake: Long = 0L,
    public val scope: String? = "",
    public val accessToken: String? = null,
    public val tokenType: String? = null,
    public val expiresIn: Long = 0L
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthAnonymousTokenResponse) return false
        if (accessTokenSnake != other.accessTokenSnake) return false
        if (tokenTypeSnake != other.tokenTypeSnake) return false
        if (expiresInSnake != other.expiresInSnake) return false
        if (scope != other.scope) return false
        if (accessToken != other.accessToken) return false
        if (tokenType != other.tokenType) return false
        if (expiresIn != other.expiresIn) return false
        return true
    }

    /**
     * Folds the fields in the same order that equals checks them, multiplying by 31 each step and
     * counting a null as 0.
     */
    override fun hashCode(): Int {
        var result = accessTokenSnake?.hashCode() ?: 0
        result = 31 * result + (tokenTypeSnake?.hashCode() ?: 0)
        result = 31 * result + expiresInSnake.hashCode()
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + (accessToken?.hashCode() ?: 0)
        result = 31 * result + (tokenType?.hashCode() ?: 0)
        result = 31 * result + expiresIn.hashCode()
        return result
    }

    override fun toString(): String {
        return "AuthAnonymousTokenResponse(accessTokenSnake=$accessTokenSnake, tokenTypeSnake=$tokenTypeSnake, expiresInSnake=$expiresInSnake, scope=$scope, accessToken=$accessToken, tokenType=$tokenType, expiresIn=$expiresIn)"
    }
}
