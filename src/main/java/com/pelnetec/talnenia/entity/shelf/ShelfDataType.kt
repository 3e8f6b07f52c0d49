/*
 * Integer codes for the two kinds of shelf data: resource (0) and archive (1).
 */
package com.pelnetec.talnenia.entity.shelf

enum class ShelfDataType(val type: Int) {
    RESOURCE(0),
    ARCHIVE(1)
}
