package app.reporting

/**
 * A small object picked by [kind], handed to the code that asked for it (the sleep timer keeps one
 * to mark that its ticks are dispatched; parsers get one as their warning sink). It carries no
 * state beyond its kind.
 */
class FlagProvider(@JvmField val kind: Int)
