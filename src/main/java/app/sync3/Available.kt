/*
 * TokenState variant that carries a single Token value.
 */
package app.sync3

import app.entity.Token

data class Available(val token: Token) : TokenState
