/*
 * Pairs a name string with a language string as an immutable value.
 */
package app.store

data class LanguageEntity(val name: String, val language: String)
