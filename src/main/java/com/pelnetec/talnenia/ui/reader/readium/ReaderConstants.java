/*
 * Empty final class with no fields, methods or state.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderConstants {}
