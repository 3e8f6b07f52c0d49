/*
 * Declares the Gson shapes for the JSON reply of a custom text-selection script, mapped by their
 * SerializedName keys; the parser class holds only these two private nested types.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.google.gson.annotations.SerializedName

internal class ReadiumCustomSelectionReplyParser {
    /**
     * Every parameter has a default, so Kotlin emits a no-arg constructor, and any coordinate
     * absent from the JSON stays 0.
     */
    private data class RectDto(
        @SerializedName("x") val x: Float = 0f,
        @SerializedName("y") val y: Float = 0f,
        @SerializedName("w") val w: Float = 0f,
        @SerializedName("h") val h: Float = 0f,
    )

    private class ReplyDto {
        @SerializedName("kind") var kind: String? = null
        /**
         * The initializer runs before Gson fills fields, so -1 remains whenever the key is absent,
         * setting such a reply apart from one that sends generation and sequence.
         */
        @SerializedName("generation") var generation: Int = -1
        @SerializedName("sequence") var sequence: Int = -1
        @SerializedName("href") var href: String? = null
        @SerializedName("devicePixelRatio") var devicePixelRatio: Float = 1f
        @SerializedName("scrollX") var scrollX: Float = 0f
        @SerializedName("pageWidth") var pageWidth: Float = 0f
        @SerializedName("hasPreviousColumn") var hasPreviousColumn: Boolean = false
        @SerializedName("hasNextColumn") var hasNextColumn: Boolean = false
        /**
         * Null when the key is absent, which differs from an empty list of rects.
         */
        @SerializedName("visibleRects") var visibleRects: List<RectDto>? = null
        @SerializedName("selectedText") var selectedText: String? = null
        @SerializedName("textBefore") var textBefore: String? = null
        @SerializedName("textAfter") var textAfter: String? = null
        @SerializedName("paragraphText") var paragraphText: String? = null
        @SerializedName("startHandle") var startHandle: RectDto? = null
        @SerializedName("endHandle") var endHandle: RectDto? = null
        @SerializedName("draggedEndpoint") var draggedEndpoint: String? = null
        @SerializedName("isWebHighlightPainted") var isWebHighlightPainted: Boolean = false
        @SerializedName("isAtFirstSelectableCaret") var isAtFirstSelectableCaret: Boolean = false
        @SerializedName("isAtLastSelectableCaret") var isAtLastSelectableCaret: Boolean = false
    }
}
