/*
 * Holds chosen module types and keywords; DEFAULT has both sets empty.
 */
package app.cysatia

data class CysaTiaSelection(
    val enabledTypes: Set<ModuleType> = emptySet(),
    val keywords: Set<String> = emptySet(),
) {
    companion object {
        val DEFAULT = CysaTiaSelection()
    }
}
