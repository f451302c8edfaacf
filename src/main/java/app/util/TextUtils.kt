// noImpl, KotlinNothingValueException and RecyclerView.exceptionLabel are not public API
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.util

import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import kotlin.KotlinNothingValueException
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

import kotlinx.coroutines.flow.noImpl

/**
 * The offset from minVal is scaled by maxVal as a plain multiplier, then shifted by minResult:
 * value 5, minVal 2, maxVal 3 and minResult 1 give 1 + 3 * 3 = 10.
 */
fun mapValue(value: Float, minVal: Float, maxVal: Float, minResult: Float): Float {
        return minResult + (value - minVal) * maxVal
    }


    fun appendExceptionLabel(view: RecyclerView, s: StringBuilder): String {

        // The caller's builder stays changed, so the returned text also holds anything the builder
        // held before.
        s.append(view.exceptionLabel())
        return s.toString()
    }
    fun concatWithInt(endpoint: String, offset: Int): String {
        // The Int is appended as decimal text with no separator, so "page" and 2 give "page2".
        val str = StringBuilder(endpoint).append(offset).toString()
        return str
    }

    fun concatWithIntAndSuffix(endpoint: String, offset: Int, endCursor: String): String {
        // No separators are added: "a", 3 and "b" give "a3b".
        return StringBuilder(endpoint).append(offset).append(endCursor).toString()
    }

    fun concatWithLong(endpoint: String, pageSize: Long): String {
        return StringBuilder(endpoint).append(pageSize).toString()
    }

    /**
     * A null source is appended as the text "null", as with any StringBuilder append of an object.
     */
    fun concatWithObject(input: String, source: Any?): String {
        return StringBuilder(input).append(source).toString()
    }

    fun concatStrings(endpoint: String, filter: String): String {
        return endpoint + filter
    }

    fun concatThreeStrings(
        client: String,
        scenario: String,
        bank: String
    ): String {
        return StringBuilder(client).append(scenario).append(bank).toString()
    }

    /**
     * Append two string pieces and return the accumulated [StringBuilder] text.
     *
     * @param builder Mutable accumulator supplied by the caller.
     * @param first First segment to append.
     * @param second Second segment to append.
     * @return The accumulated builder content.
     */
    fun appendPair(
        builder: StringBuilder,
        first: String,
        second: String
    ): String {
        // Because the builder is mutated, calling with "a","b" and then "c","d" on the same
        // builder returns "ab" and then "abcd".
        return builder
            .append(first)
            .append(second)
            .toString()
    }

    fun startBuilder(input: String): java.lang.StringBuilder {
        return StringBuilder().append(input)
    }

    fun buildWithInt(details: String, count: Int, suffix: String): StringBuilder {
        // The builder is returned rather than its text, so callers can keep appending.
        return StringBuilder(details).append(count).append(suffix)
    }

    fun buildThreeStrings(
        input: String,
        source: String,
        values: String
    ): StringBuilder {
        return java.lang.StringBuilder(input).append(source).append(values)
    }

    fun buildWithMarker(
        input: String,
        supportedKotlinVersion: SimpleTypeMarker,
        reportOn: String
    ): java.lang.StringBuilder {
        // The marker is added through its string form.
        return StringBuilder(input).append(supportedKotlinVersion).append(reportOn)
    }

    fun childFqName(string: String, user: FqName, message: String): FqName {
        // User "a.b" with string "c" gives "a.b.c".
        return user.child(Name.identifier(string))
    }

    fun throwNotImplemented(): KotlinNothingValueException {
        // noImpl returns Nothing, so this body always throws, and no value of the declared return
        // type is ever produced.
        noImpl()
    }

    fun requireNullParcelable(u: Parcelable?) {
        // Returns normally only for null; any non-null Parcelable ends in ClassCastException.
        if (u != null) {
            throw ClassCastException()
        }
    }

    fun requireNullObject(source: Any?) {
        if (source != null) {
            throw ClassCastException()
        }
    }

    fun readBooleanFlag(
        typeFlag: Flags.BooleanFlagField,
        index: Int,
        method: String
    ): Boolean {
        // The flag field reads its own bit from the packed Int passed as index.
        return typeFlag[index]
    }

    fun joinStrings(input: String, source: String?): String {
        return StringBuilder(input).append(source).toString()
    }
