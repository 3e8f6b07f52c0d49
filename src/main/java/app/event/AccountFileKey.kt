/*
 * Holds an account and a file id; as a plain class it compares by identity.
 */
package app.event

class AccountFileKey(val account: String, val fileId: String)
