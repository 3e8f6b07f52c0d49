package app.reader5

/** A tap position inside the content container. */
data class Coordinates(val x: Double, val y: Double)
