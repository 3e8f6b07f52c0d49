/*
 * Holds a link target made of an href, a fragment id and a marker label, with equality and hashing
 * that compare all three fields.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ReadiumTarget(
    val href: String,
    val fragmentId: String,
    val markerLabel: String,
) {

    override fun toString(): String =
        "Target(href=$href, fragmentId=$fragmentId, markerLabel=$markerLabel)"

    override fun equals(other: Any?): Boolean =
        this === other || other is ReadiumTarget &&
            href == other.href &&
            fragmentId == other.fragmentId &&
            markerLabel == other.markerLabel

    /**
     * Folds the three hashes with factor 31 in the same field order that equals compares.
     */
    override fun hashCode(): Int =
        (href.hashCode() * 31 + fragmentId.hashCode()) * 31 + markerLabel.hashCode()

}
