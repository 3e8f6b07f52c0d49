package app.functions

/** A suspending action on one argument (a sync trigger, a payment form update). */
typealias SuspendAction = suspend (Any?) -> Any?
