package kr

/**
 * Marker for a class that the object store keeps as a top-level object (the classes under
 * com.pelnetec.talnenia.analytics implement it). It has no members of its own.
 */
interface h_2
