/*
 * Creates a coroutine from a suspending function with a receiver and starts it at once; its
 * eventual result or failure goes to the completion continuation.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Starts a coroutine from the receiver suspending block with the given completion continuation.
 */
public final class CoroutineStarterKt {

    public static <R, T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ?> $this$startCoroutine, 
            R receiver, 
            Continuation<? super T> completion
    ) {
        Intrinsics.checkNotNullParameter($this$startCoroutine, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");

        // The coroutine is built unintercepted, then wrapped by the interceptor in completion's
        // context, so the first step goes through any dispatcher that context holds.
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(
                $this$startCoroutine, receiver, completion
        ));

        Result.Companion companion = Result.Companion;
        // Resuming with Unit begins the body; nothing is returned here.
        continuation.resumeWith(Result.success(Unit.INSTANCE));
    }
}
