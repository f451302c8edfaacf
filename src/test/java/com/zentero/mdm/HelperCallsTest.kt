/*
 * Checks fixed answers of the shared helpers: string joins, including a null part, a value
 * mapping, a null-only check, and FutureHelper completing or failing a CompletableFuture.
 */
package com.zentero.mdm

import app.util.concatWithIntAndSuffix
import app.util.joinStrings
import app.util.mapValue
import app.util.requireNullObject
import compat.platform.helpers.FutureHelper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The helper calls answer as their code and comments say. */
class HelperCallsTest {
    @Test
    fun helpersAnswerAsDocumented() {
        assertEquals("page=20&after=x", concatWithIntAndSuffix("page=", 20, "&after=x"))
        // A null part is joined as the text "null".
        assertEquals("anull", joinStrings("a", null))
        assertEquals(14f, mapValue(3f, 1f, 2f, 10f))
        requireNullObject(null)
        // Any non-null argument throws ClassCastException.
        assertThrows(ClassCastException::class.java) { requireNullObject("x") }

        val done = CompletableFuture<Any>()
        // The first completion wins, so the later failure leaves "first" as the value.
        FutureHelper.completeFuture(done, "first")
        FutureHelper.failFuture(done, IllegalStateException())
        assertEquals("first", done.get())
        val failed = CompletableFuture<Any>()
        FutureHelper.failFuture(failed, IllegalStateException("boom"))
        // get wraps the failure in ExecutionException, with the original exception as its cause.
        assertTrue(assertThrows(ExecutionException::class.java) { failed.get() }.cause is IllegalStateException)
    }
}
