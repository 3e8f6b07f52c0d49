/*
 * An AuthState variant that carries the QrErrorCode reason for a failure.
 */
package app.entity

import app.entity.QrErrorCode as DefaultSupplier

data class Failed(val reason: DefaultSupplier) : AuthState
