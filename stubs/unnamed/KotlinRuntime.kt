// Stand-ins for Kotlin runtime classes under the short names the code uses; each hands on to the
// Kotlin standard library.
package unnamed

import java.io.Closeable
import java.util.regex.Matcher

object StringSplitKt {
    @JvmStatic fun trimEnd(text: String, vararg chars: Char): String = text.trimEnd(*chars)
    @JvmStatic fun trim(text: CharSequence): CharSequence = text.trim()
    @JvmStatic fun removePrefix(text: String, prefix: String): String = text.removePrefix(prefix)
    @JvmStatic fun substringBefore(text: String, delimiter: Char, missing: String) = text.substringBefore(delimiter, missing)
    @JvmStatic fun substringAfter(text: String, delimiter: Char, missing: String) = text.substringAfter(delimiter, missing)
    @JvmStatic fun substringAfterDelimiter(text: String, delimiter: String) = text.substringAfter(delimiter)
    @JvmStatic fun isBlank(text: CharSequence): Boolean = text.isBlank()
    @JvmStatic fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean) = text.contains(other, ignoreCase)
    @JvmStatic fun requireLimit(limit: Int) = require(limit >= 0) { "Limit must be non-negative, but was $limit" }

    /** [mask] is the default-argument mask of the call: the defaults are used. */
    @JvmStatic fun split(text: CharSequence, delimiters: CharArray, mask: Int): List<String> = text.split(*delimiters)
    /**
     * The mask is ignored and case always counts: the library's default-argument form also takes
     * ignoreCase, which this one has no parameter for.
     */
    @JvmStatic fun indexOf(text: CharSequence, char: Char, start: Int, mask: Int): Int = text.indexOf(char, start)
}

object StringPrefixKt {
    @JvmStatic fun startsWith(text: String, prefix: String, ignoreCase: Boolean) = text.startsWith(prefix, ignoreCase)
    @JvmStatic fun toLongOrNull(text: String): Long? = text.toLongOrNull()
    @JvmStatic fun toIntOrNull(text: String): Int? = text.toIntOrNull()
}

object ListSortKt {
    /** The prefix, postfix and limit arguments are the call's defaults, as [mask] says. */
    @JvmStatic fun joinToString(items: Iterable<*>, separator: CharSequence, prefix: Any?, postfix: Any?, limit: Any?, mask: Int) =
        items.joinToString(separator)
    @JvmStatic fun <T> toSet(items: Iterable<T>): Set<T> = items.toSet()
    @JvmStatic fun <T> toList(items: Iterable<T>): List<T> = items.toList()
    @JvmStatic fun <T> distinct(items: Iterable<T>): List<T> = items.distinct()
    @JvmStatic fun <T> sortedWith(items: Iterable<T>, comparator: Comparator<in T>): List<T> = items.sortedWith(comparator)
    /**
     * The index comes first here; the library's getOrNull takes the list first and the index
     * second.
     */
    @JvmStatic fun getOrNull(index: Int, items: List<*>): Any? = items.getOrNull(index)
    @JvmStatic fun <T> toCollection(items: Iterable<T>, target: MutableCollection<T>) = items.toCollection(target)
}

object ModifierHelper {
    @JvmStatic fun listOf(element: Any?): List<Any?> = kotlin.collections.listOf(element)
    @JvmStatic fun throwCountOverflow(): Nothing = throw ArithmeticException("Count overflow has happened.")
}

object Equality {
    @JvmStatic fun equals(first: Any?, second: Any?): Boolean = first == second
}

object CollectionsKt {
    @JvmStatic fun collectionSizeOrDefault(items: Iterable<*>, default: Int) = if (items is Collection<*>) items.size else default
}

object MapsKt {
    /** The capacity of a hash map that holds [expectedSize] entries without growing. */
    @JvmStatic fun mapCapacity(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
}

object CollectionHelpers {
    @JvmStatic fun addAll(target: MutableCollection<Any?>, items: Iterable<Any?>): Boolean = target.addAll(items)
}

object EmptyList {
    @JvmField val h: List<Any?> = emptyList()
}

/**
 * The library's empty set is a Serializable object, but this is a plain AbstractSet with one
 * shared instance, h, and it is not Serializable.
 */
class EmptySet private constructor() : AbstractSet<Any?>() {
    override val size get() = 0
    override fun iterator(): Iterator<Any?> = emptySet<Any?>().iterator()

    companion object {
        @JvmField val h = EmptySet()
    }
}

/** The lines of a text. */
class IteratorAdapter(text: CharSequence) : Iterator<String> by text.lineSequence().iterator()

/** Kind 0: an Iterable as a sequence; 3: a sequence as an Iterable; 4: the lines of a text. */
class FlowSource(private val source: Any?, private val kind: Byte) : Sequence<Any?>, Iterable<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Any?> = when (kind.toInt()) {
        0 -> (source as Iterable<Any?>).iterator()
        3 -> (source as Sequence<Any?>).iterator()
        4 -> (source as CharSequence).lineSequence().iterator()
        else -> throw IllegalArgumentException("Unknown source kind $kind")
    }
}

/** The elements for which [predicate] gives [sendWhen]. */
class FilterFlow(source: Sequence<Any?>, sendWhen: Boolean, predicate: (Any?) -> Any?) :
    Sequence<Any?> by source.filter({ predicate(it) == sendWhen })

/** Two arguments: the elements of the Iterable that [transform] gives for each; kind 3: a plain map. */
class MapFlow private constructor(items: Sequence<Any?>) : Sequence<Any?> by items {
    @Suppress("UNCHECKED_CAST")
    constructor(source: Sequence<Any?>, transform: (Any?) -> Any?) : this(source.flatMap { transform(it) as Iterable<Any?> })

    constructor(source: Sequence<Any?>, transform: (Any?) -> Any?, kind: Byte) : this(
        if (kind.toInt() == 3) source.map(transform) else throw IllegalArgumentException("Unknown map kind $kind")
    )
}

object Flows {
    @JvmStatic fun toSet(items: Sequence<Any?>): Set<Any?> = items.toSet()
    @JvmStatic fun toList(items: Iterable<Any?>): List<Any?> = items.toList()
    @JvmStatic fun mapNotNull(items: Sequence<Any?>, transform: (Any?) -> Any?) = FilterFlow(items.map(transform), false) { it == null }
}

class FlowIterator(source: Sequence<Any?>) : Iterator<Any?> by source.iterator()

/** The elements of [source] whose key by [keySelector] has not been seen before. */
class TransformIterator(source: Iterator<Any?>, keySelector: (Any?) -> Any?) :
    Iterator<Any?> by source.asSequence().distinctBy(keySelector).iterator()

object Flags {
    @JvmStatic fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}

/** A sort key of an element. */
interface Selector : (Any?) -> Any?

object ComparatorUtil {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun of(vararg selectors: Selector): Comparator<Any?> =
        compareBy(*(selectors as Array<(Any?) -> Comparable<*>?>))
}

object Ranges {
    @JvmStatic fun until(start: Int, end: Int) = IndexRange(start until end)
}

open class IndexProgression(private val progression: IntProgression) : Iterable<Int> {
    override fun iterator() = IndexIterator(progression.iterator())
}

class IndexRange(range: IntRange) : IndexProgression(range)

class IndexIterator(private val source: IntIterator) : IntIterator() {
    @JvmField var hasNext = source.hasNext()
    override fun hasNext() = hasNext
    override fun nextInt() = source.nextInt().also { hasNext = source.hasNext() }
}

class RegexMatch(private val result: MatchResult) {
    fun groupValues() = MatchGroups(result.groupValues)
}

class MatchGroups(values: List<String>) : List<String> by values

/** A regular expression. */
class RegexHelpers(pattern: String) {
    private val regex = Regex(pattern)

    fun find(input: CharSequence): RegexMatch? = regex.find(input)?.let(::RegexMatch)

    companion object {
        // Only the matcher's pattern is used: the search runs on a new Regex and the matcher
        // itself is not moved, unlike the library, which finds through the matcher.
        @JvmStatic fun findNext(matcher: Matcher, from: Int, input: CharSequence): RegexMatch? =
            matcher.pattern().toRegex().find(input, from)?.let(::RegexMatch)
    }
}

/** A failed result. */
class Failure(@JvmField val exception: Throwable)

object ResultUtils {
    @JvmStatic fun exceptionOrNull(result: Any?): Throwable? = (result as? Failure)?.exception
}

object Coroutines {
    /** Closes [closeable]; a failure to close is added to [cause] when there is one. */
    @JvmStatic fun closeFinally(closeable: Closeable?, cause: Throwable?) = when {
        closeable == null -> Unit
        cause == null -> closeable.close()
        else -> try {
            closeable.close()
        } catch (e: Throwable) {
            cause.addSuppressed(e)
        }
    }
}

object TextUtil {
    /** [value] trimmed, or [fallback] when that is empty. */
    @JvmStatic fun orElse(value: String, fallback: String): String = value.trim().ifEmpty { fallback }
}

/** The receiver of a job's block (a marker: no members are called). */
interface JobHandle

/** The receiver of a channel producer's block (a marker: no members are called). */
interface ChannelScope
