/*
 * Auth state that holds a ScopeComposite handle and prints as Ready(handle=…).
 */
package app.entity

import app.scope.ScopeComposite

data class ReadyState(val handle: ScopeComposite) : AuthState {
    override fun toString(): String = "Ready(handle=$handle)"
}
