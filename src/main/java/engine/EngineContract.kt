package engine

/** Marks a class that can pick which copy (local or remote) of a loadable module to use. */
interface EngineContract
