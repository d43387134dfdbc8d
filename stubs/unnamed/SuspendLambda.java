// Stand-in for the Kotlin runtime's suspend-lambda base under the name the code uses; hands on to
// kotlin.coroutines.jvm.internal.SuspendLambda, so a block runs through launch, async,
// runBlocking or withContext on another dispatcher.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements ContinuationState {

    protected SuspendLambda(int arity, ContinuationState completion) {
        super(arity, completion);
    }

    /** A fresh copy of the block that completes into [completion]. */
    public abstract ContinuationState create(ContinuationState completion, Object receiver);

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Continuation create(Object receiver, Continuation completion) {
        return create(ContinuationState.of(completion), receiver);
    }
}
