/*
 * Hosts the Compose SearchBar inside a classic View so it can sit in XML layouts. A tap on the bar
 * calls performClick, so listeners set with setOnClickListener receive it. testId is Compose
 * state, so assigning it recomposes the bar.
 */
package com.pelnetec.talnenia.ui.compose.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import app.util.AppUtils.Companion.SearchBar

class SearchPillView(context: Context, attrs: AttributeSet?) : AbstractComposeView(context, attrs) {

    var testId: (() -> String)? by mutableStateOf<(() -> String)?>(null)

    @Composable
    override fun Content() {
        // remember(this) keeps one lambda instance across recompositions for this view.
        val onClick: () -> Unit = remember(this) { { performClick() } }
        SearchBar(onClick, Modifier, testId)
    }
}
