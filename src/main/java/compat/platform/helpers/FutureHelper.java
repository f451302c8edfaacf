/*
 * Small static wrappers: one fetches the system hand pointer icon, and the others finish a
 * CompletableFuture with a value, with any throwable, or with a Retrofit HTTP error.
 */
package compat.platform.helpers;

import android.content.Context;
import android.view.PointerIcon;

import java.util.concurrent.CompletableFuture;

import retrofit2.HttpException;

public abstract class FutureHelper {

    public static PointerIcon createHandPointerIcon(Context context) {
        return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND);
    }

    public static void completeFuture(
            CompletableFuture future,
            Object result
    ) {
        // Completion only takes effect if the future is not done yet; the boolean result is
        // ignored, so a second call has no effect.
        future.complete(result);
    }

    public static void failFuture(
            CompletableFuture future,
            Throwable throwable
    ) {
        future.completeExceptionally(throwable);
    }

    public static void failFutureWithHttpError(
            CompletableFuture future,
            HttpException exception
    ) {
        future.completeExceptionally(exception);
    }
}
