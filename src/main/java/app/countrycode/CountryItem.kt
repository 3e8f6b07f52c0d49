/*
 * Country name and code; iso and sectionKey are constructor arguments only.
 */
package app.countrycode

class CountryItem(val name: String, val code: String, iso: String, sectionKey: String)
