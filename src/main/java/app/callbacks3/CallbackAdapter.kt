/*
 * Stores a branch code with an untyped target value.
 */
package app.callbacks3

class CallbackAdapter(val branch: Int, val target: Any?)
