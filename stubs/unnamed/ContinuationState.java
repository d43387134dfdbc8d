// Stand-in for the Kotlin runtime's Continuation under the name the code uses.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface ContinuationState extends Continuation<Object> {

    /** [continuation] itself when it is one, or a view of it that hands every call on. */
    @SuppressWarnings("unchecked")
    static ContinuationState of(Continuation<?> continuation) {
        if (continuation == null || continuation instanceof ContinuationState) return (ContinuationState) continuation;
        Continuation<Object> target = (Continuation<Object>) continuation;
        return new ContinuationState() {
            @Override public CoroutineContext getContext() { return target.getContext(); }
            @Override public void resumeWith(Object result) { target.resumeWith(result); }
        };
    }
}
