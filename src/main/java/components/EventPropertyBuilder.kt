package components

/**
 * Base of small outcome types that are told apart by [kind]. Kind 2: the target picked in the quote
 * share chooser (app.quote.NoneAction, SaveImageAction, ShareComplete).
 */
open class EventPropertyBuilder(@JvmField val kind: Int)
