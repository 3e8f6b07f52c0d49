/*
 * The three build modes the app can run in, with no attached values.
 */
package com.pelnetec.talnenia.constants

enum class AppMode {
    Debug,
    AppStore,
    TestFlight
}
