package com.pelnetec.talnenia.ui.read;

import app.constants.ColorOption;
import com.pelnetec.talnenia.entity.NoteEntity;
import com.pelnetec.talnenia.entity.feedback.CorrectionParamsEntity;

/**
 * What the text-selection menu asks of the reader: the correction report for the selected text,
 * and colouring the selection (true once scheduled, false when login is requested instead).
 */
public interface ReaderSelectionListener {
    CorrectionParamsEntity buildSelection(String text);

    boolean onSelectionColor(ColorOption color, NoteEntity entity);
}
