package app.text

/** A directional run of a line: [start] inclusive, [end] exclusive, and whether it is right-to-left. */
class TextRun(val start: Int, val end: Int, val isRtl: Boolean)
