/*
 * Carries a source package string; as a data class it compares by value.
 */
package app.event

data class SsoPeerAccountsChangedEvent(val sourcePackage: String)
