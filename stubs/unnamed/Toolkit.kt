// Plain stand-ins for library internals that no served package exposes: the profile installer's
// callback, the UI toolkit's font and node types, hit testing, lifecycle owners and input content.
// Members are those the code calls, with the simplest honest behaviour.
package unnamed

import android.content.ClipDescription
import android.graphics.Typeface
import android.net.Uri
import android.os.Parcelable
import android.view.inputmethod.InputContentInfo

/** The profile installer's diagnostics callback. */
interface DiagnosticsCallback {
    fun onResultReceived(resultCode: Int, throwable: Any?): Unit
    /**
     * The profile installer's onDiagnosticReceived takes a diagnostic code and a data object; this
     * stub's takes neither.
     */
    fun onDiagnosticReceived(): Unit
}

/** A platform typeface loader. */
interface PlatformTypefaces {
    fun createDefault(weight: FontWeight, style: Int): Typeface
    fun createNamed(family: GenericFontFamily, weight: FontWeight, style: Int): Typeface
}

/** A hit-test strategy over layout nodes. */
interface HitTestSource {
    fun childHitTest(node: LayoutNode, position: Long, result: HitTestResult, pointerType: Int, isInLayer: Boolean)
    fun shouldHitTestChildren(node: LayoutNode): Boolean
    fun h(result: HitTestResult, node: LayoutNode): Boolean
}

/** Checks on modifier nodes. */
interface es3 {
    fun e(node: ub3): Boolean
    fun a(node: ub3): Boolean
}

/** A key's type and mappings of indices. */
interface p84 {
    fun c(): Int
    fun g(i: Int): Int
    fun i(i: Int): Int
}

/** A font weight from 1 to 1000. */
data class FontWeight(@JvmField val weight: Int) {
    /**
     * The toolkit's FontWeight throws for a weight outside 1 to 1000; this stub accepts any Int.
     */
    companion object {
        @JvmField val Normal = FontWeight(400)
    }
}

/** A font family by name. */
class GenericFontFamily(@JvmField val name: String)

/** The Typeface style for a font weight and style (1 is italic): bold from weight 600. */
fun getAndroidTypefaceStyle(weight: FontWeight, style: Int): Int =
    (if (weight.weight >= 600) Typeface.BOLD else 0) or (if (style == 1) Typeface.ITALIC else 0)

/** A size-change target. */
interface e64

/** Owners whose keys are named by type. */
interface yp4
interface up6

/** A layout node: its semantics configuration (`w()`, null when it has none) and its coordinator chain. */
class LayoutNode(@JvmField val nodes: Chain, private val config: Config?) {
    fun w(): Config? = config

    /** `k`: whether the node merges its descendants' semantics. */
    class Config(@JvmField val k: Boolean)

    class Chain(@JvmField val outerCoordinator: Coordinator)

    /** Places a node's content at (x, y) with a width and height; positions pack x and y into a Long. */
    class Coordinator(private val x: Int, private val y: Int, private val width: Int, private val height: Int) {
        lateinit var node: LayoutNode

        /** The position in this coordinator's space. */
        fun fromParentPosition(position: Long): Long = pack(unpackX(position) - x, unpackY(position) - y)

        /** Adds the node to [result] when the local [position] lies inside it. */
        fun hitTest(source: PointerInputSource, position: Long, result: HitTestResult, pointerType: Int, isInLayer: Boolean) {
            // Only the bounds are tested, and source, pointerType and isInLayer are ignored; the
            // toolkit's coordinator also tests child nodes and, for touch, can hit just outside
            // small bounds.
            if (unpackX(position) in 0 until width && unpackY(position) in 0 until height) result.hits += node
        }
    }

    companion object {
        /**
         * Two Ints are packed here, while the toolkit's Offset packs two Float bit patterns, so a
         * packed value does not carry between the two.
         */
        @JvmStatic fun pack(x: Int, y: Int): Long = (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)
        @JvmStatic fun unpackX(position: Long): Int = (position shr 32).toInt()
        @JvmStatic fun unpackY(position: Long): Int = position.toInt()
    }
}

/** The nodes that a hit test reached. */
class HitTestResult {
    @JvmField val hits = mutableListOf<LayoutNode>()
}

/** What a hit test looks for: pointer input. */
object PointerInputSource

/** A modifier node attached to a layout node. */
class ub3(@JvmField val node: LayoutNode)

object n41 {
    /** The layout node that [node] is attached to. */
    @JvmStatic fun e0(node: ub3): LayoutNode = node.node
}

object l43 {
    /** The semantics configuration of [node], if any; merging is not modelled. */
    @JvmStatic fun j(node: LayoutNode, mergeDescendants: Boolean): Any? = node.w()
}

/** Input content on API 25 and later: the platform's InputContentInfo. */
open class InputContentInfoCompatApi25Impl(private val info: InputContentInfo) {
    open fun requestPermission() = info.requestPermission()
    open fun getInputContentInfo(): Parcelable = info
    open fun getDescription(): ClipDescription = info.description
    open fun getContentUri(): Uri = info.contentUri
    open fun getLinkUri(): Uri? = info.linkUri
}

/** Input content info over its implementation. */
class InputContentInfoCompat(@JvmField val impl: Any)
