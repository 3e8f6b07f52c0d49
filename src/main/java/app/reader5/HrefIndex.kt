/*
 * Maps each href to the position of its first occurrence in a snapshot of the list, or -1 when
 * absent.
 */
package app.reader5

class HrefIndex(hrefs: ArrayList<String>) {
    val hrefs: List<String> = hrefs.toList()
    val indexByHref: Map<String, Int> =
        buildMap(hrefs.size) {
            hrefs.forEachIndexed { index, href ->
                putIfAbsent(href, index)
            }
        }

    fun indexOf(href: String): Int = indexByHref[href] ?: -1
}
