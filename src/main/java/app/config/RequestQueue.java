/*
 * Holds suspended requests in a RequestList backed by an array of 16 slots and ends them together.
 * cancelAll cancels each stored continuation; resumeAll resumes each one with Unit and then
 * empties the list. The constructor argument picks the element type, QueuedRequest for 1 and
 * PendingRequest otherwise. Both bulk methods read elements as PendingRequest.
 */
package app.config;

import kotlinx.coroutines.CancellableContinuation;
import app.diagnostics.Diagnostics;
import kotlin.ranges.IntRange;
import app.requests.QueuedRequest;
import app.vector.RequestList;

import com.google.android.gms.internal.measurement.b4_2;

import java.util.concurrent.CancellationException;

import kotlin.Unit;

public final class RequestQueue {

    public final RequestList requests;

    public RequestQueue(int i) {
        switch (i) {
            case 1:
                this.requests = new RequestList(new QueuedRequest[16]);
                return;
            default:
                this.requests = new RequestList(new PendingRequest[16]);
                return;
        }
    }

    public void cancelAll(CancellationException cancellationException) {
        RequestList requestList = this.requests;
        int i = requestList.size;
        // Continuations are copied out before any is cancelled, because cancelling can change the
        // list while it is being walked. The loop bound is the size read before the first cancel.
        CancellableContinuation[] cancellableContinuationArr = new CancellableContinuation[i];
        for (int i2 = 0; i2 < i; i2++) {
            cancellableContinuationArr[i2] = ((PendingRequest) requestList.content[i2]).continuation;
        }
        for (int i3 = 0; i3 < i; i3++) {
            cancellableContinuationArr[i3].cancel(cancellationException);
        }
        // Cancellation is expected to remove each request from the list. Anything left afterwards
        // is reported, not removed here.
        if (requestList.size != 0) {
            Diagnostics.reportFailure("uncancelled requests present");
        }
    }

    public void resumeAll() {
        RequestList requestList = this.requests;
        IntRange range = b4_2.J(0, requestList.size);
        int i = range.first;
        int i2 = range.last;
        // Resumes every index in the range returned by b4_2.J(0, size), with both ends inclusive;
        // when first exceeds last, nothing is resumed. The list is cleared only after all
        // resumptions.
        if (i <= i2) {
            while (true) {
                ((PendingRequest) requestList.content[i]).continuation.resumeWith(Unit.INSTANCE);
                if (i != i2) {
                    i++;
                } else {
                    break;
                }
            }
        }
        requestList.clear();
    }
}
