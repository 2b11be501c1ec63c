package app.coroutines;

import core.Result;
import core.Unit;
import functional.Function2;
import internal.Intrinsics;
import intrinsics.IntrinsicsKt;

/**
 * Starts a coroutine from the receiver suspending block with the given completion continuation.
 */
public final class CoroutineStarterKt {

    public static <R, T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ?> $this$startCoroutine, 
            R receiver, 
            Continuation<? super T> completion
    ) {
        Intrinsics.checkParameterNotNull($this$startCoroutine, "<this>");
        Intrinsics.checkParameterNotNull(completion, "completion");

        // The block and receiver are wrapped into a continuation that reports to completion, then
        // intercepted so it runs under the context's interceptor.
        Continuation continuation = IntrinsicsKt.intercept(IntrinsicsKt.createContinuation(
                $this$startCoroutine, receiver, completion
        ));

        Result.Companion companion = Result.Companion;
        // Resuming with Unit starts the block; its result goes to completion, not to the caller.
        continuation.resumeWith(Result.success(Unit.INSTANCE));
    }
}
