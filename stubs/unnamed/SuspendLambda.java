// Stand-in for the Kotlin runtime's suspend-lambda base, taking create's arguments in the order the
// code gives them; hands on to kotlin.coroutines.jvm.internal.SuspendLambda, so a block runs through
// launch, async, runBlocking or withContext on another dispatcher.
package unnamed;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {

    protected SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }

    /** A fresh copy of the block that completes into [completion]. */
    public abstract Continuation create(Continuation completion, Object receiver);

    // Kotlin's base create(Object, Continuation) throws unless overridden; here it is final and
    // passes its arguments on swapped.
    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        return create(completion, receiver);
    }
}
