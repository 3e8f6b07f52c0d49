/*
 * Exception that carries an AuthError and reuses its message and cause.
 */
package app.entity

class ApiException(val error: AuthError) : Exception(error.message, error.cause)
