/*
 * Pairs a raw string with an optional character, which may be null.
 */
package app.reader5

class EntityToken(val raw: String, val mark: Char?)
