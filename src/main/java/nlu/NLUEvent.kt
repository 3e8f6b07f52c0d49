package nlu

/**
 * EventBus event that notes changed outside the reader; [type] is the change (removeNote posts 11
 * after a note is recovered from the recycle bin).
 */
class NLUEvent(val type: Int)
