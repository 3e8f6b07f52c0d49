package com.pelnetec.talnenia.ui.reader.readium
