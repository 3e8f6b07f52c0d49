/*
 * TokenState variant that carries only the owning user scope, with no token.
 */
package app.sync3

import app.vault.UserScope as SessionOwner

data class Expired(val owner: SessionOwner) : TokenState
