package app.util7

import androidx.compose.ui.Modifier
import ui.ComposeTags

/** This modifier with the UI-test tag that [tag] gives (see [ComposeTags]). */
fun Modifier.autoTestTag(tag: () -> String): Modifier = ComposeTags.attach(this, tag)
