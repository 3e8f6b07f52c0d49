package callbacks

/**
 * The item callback a list dialog reports to; [kind] says which screen [target] is. Kind 22: the
 * promotion screen's selected-products dialog (target: ProductActiveActivity).
 */
class DialogItemCallback(@JvmField val kind: Int, @JvmField val target: Any?)
