/*
 * Groups a list of country entries under one section key.
 */
package app.countrycode

data class CountryCodeSection(val key: String, val countries: List<CountryCodeEntry>)
