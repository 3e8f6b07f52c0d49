/*
 * Carries a text-to-speech follow decision: the sentence locators, the locator to follow,
 * page-turn flags, and the estimated, probed and exact page bounds.
 */
package com.pelnetec.talnenia.ui.reader.readium

import direction.Locator

data class ReadiumTtsFollowPlan(
    val sentenceLocators: List<Locator>,
    val followLocator: Locator,
    val needFollow: Boolean,
    val isCrossPage: Boolean,
    val finalPageCarryOverTurn: Boolean,
    val initialPageHeadCarryOverTurn: Boolean,
    val pageStart: Int,
    val pageEnd: Int,
    val estimatedPageStart: Int,
    val estimatedPageEnd: Int,
    val topProbePageStart: Int,
    val bottomProbePageEnd: Int,
    val usesExactPageWindow: Boolean,
    val sentenceOnVisiblePage: Boolean,
)
