/*
 * One query parameter: a name that may be null and a required value.
 */
package app.store

data class QueryParam(val name: String?, val value: String)
