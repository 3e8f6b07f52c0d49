/*
 * Holds the suspended state of BookNoteRepository.backfillSummary: the saved text and long locals,
 * the last resumed result and the resume label.
 */
package app.booknote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public String savedText;
    public long savedValue;
    public Object result;
    public int label;
    public final BookNoteRepository repository;

    public ResultContinuation(BookNoteRepository booknoterepository, ContinuationImpl continuation) {
        super(continuation);
        this.repository = booknoterepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the label as a resume, and backfillSummary is then re-entered with a
        // null argument and this continuation.
        this.label |= Integer.MIN_VALUE;
        return BookNoteRepository.backfillSummary(this.repository, null, this);
    }
}
