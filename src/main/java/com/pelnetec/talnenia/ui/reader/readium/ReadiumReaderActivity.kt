package com.pelnetec.talnenia.ui.reader.readium

import app.tts4.BaseActivity

/**
 * The reader screen. BaseActivity tells it apart by its type: the reader keeps its own theme and
 * system bars instead of BaseActivity's defaults. It runs through BaseActivity's lifecycle like
 * every other screen (restricted-runtime redirect, swipe-back, TTS overlay, foreground tracking).
 */
class ReadiumReaderActivity : BaseActivity()
