package com.pelnetec.talnenia.ui.reader.readium

/**
 * The reader's presenter ([ReadiumReaderActivity.presenter]) when the book is fixed-layout: its
 * pages are scaled and offset inside the web view, so screen points must be mapped back through
 * [ReadiumReaderActivity.webViewTransform].
 */
interface FixedLayoutPresenter
