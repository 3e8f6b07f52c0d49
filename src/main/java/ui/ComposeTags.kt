package ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Test tags of Compose elements, so UI tests and the view-tree dump can find them. */
object ComposeTags {

    /** [modifier] with the tag that [tag] gives. */
    fun attach(modifier: Modifier, tag: () -> String): Modifier = modifier.testTag(tag())
}
