/*
 * Immutable country record holding display name, dialing code and ISO value.
 */
package app.countrycode

data class CountryCodeEntry(val name: String, val code: String, val iso: String)
