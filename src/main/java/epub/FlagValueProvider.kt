/*
 * Tells whether an HTTP header name is end-to-end by matching it case-insensitively against eight
 * hop-by-hop names; instances only hold an integer id.
 */
package epub

class FlagValueProvider(@JvmField val id: Int) {

    /**
     * A null name matches none of the names, so the check returns true.
     */
    companion object {

        /**
         * Returns whether the header is not a hop-by-hop header.
         */
        @JvmStatic
        fun isEndToEndHeader(name: String?): Boolean =
            !("Connection".equals(name, ignoreCase = true) ||
                    "Keep-Alive".equals(name, ignoreCase = true) ||
                    "Proxy-Authenticate".equals(name, ignoreCase = true) ||
                    "Proxy-Authorization".equals(name, ignoreCase = true) ||
                    "TE".equals(name, ignoreCase = true) ||
                    "Trailers".equals(name, ignoreCase = true) ||
                    "Transfer-Encoding".equals(name, ignoreCase = true) ||
                    "Upgrade".equals(name, ignoreCase = true))
    }

    /**
     * Delegates to the primary constructor with id 15, whatever the arrays hold.
     */
    constructor(jSubtree: ByteArray, bitMask: ByteArray) : this(15)
}
