/*
 * Wraps two Publication references with value semantics, so two facades are equal exactly when
 * both publication and owner are equal.
 */
package com.pelnetec.talnenia.ui.reader.readium

class PublicationFacade(
    val publication: direction.Publication,
    val owner: direction.Publication,
) {

    override fun toString(): String =
        "ReadiumPublicationFacade(publication=$publication, owner=$owner)"

    override fun equals(other: Any?): Boolean =
        this === other || other is PublicationFacade &&
            publication == other.publication &&
            owner == other.owner

    /**
     * Folds the hashes as publication times 31 plus owner, matching the fields equals compares.
     */
    override fun hashCode(): Int =
        publication.hashCode() * 31 + owner.hashCode()

}
