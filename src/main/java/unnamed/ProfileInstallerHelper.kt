/*
 * Implements several callback interfaces in one class, and the byte kind picks the behaviour of
 * onResultReceived, onDiagnosticReceived and toString. The instance methods log profile-installer
 * results, build typefaces with weight suffixes, hit-test the children of a layout node, report
 * display bounds and commit input-method content to the owner view. The companion holds the result
 * codes and static helpers. Among them, prepareForWrite and applyRecord are used as a pair around
 * a write, and executeInSnapshot scopes a read observer around a block. The remaining helpers
 * convert and encode OkHttp protocol names and build Okio sources from strings.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okio.Buffer
import okio.BufferedSource
import okio.buffer
import java.io.EOFException
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Shared implementation of several callbacks; [kind] selects the variant.
 */
class ProfileInstallerHelper(val kind: Byte) : DiagnosticsCallback, PlatformTypefaces, HitTestSource, es3, p84 {

    /** The view that receives committed content; kind decides the rest of the behaviour. */
    private var owner: Any? = null

    /**
     * Stores owner, which commitContent later casts to View; an object built with the primary
     * constructor keeps owner null.
     */
    constructor(owner: Any?, kind: Byte) : this(kind) {
        this.owner = owner
    }

    /**
     * Switches to Dispatchers.IO to run the block built from context and suspends the caller until
     * that block yields its Result.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun installProfile(context: Context): Result<Any?> =
        withContext(
            Dispatchers.IO,
            ContextIoBlock(context, null, 2.toByte()) as suspend CoroutineScope.() -> Result<Any?>
        )

    /**
     * Runs the IO block on Dispatchers.IO and returns its Result to the suspended caller.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun installSkipFile(): Result<Any?> =
        withContext(
            Dispatchers.IO,
            IoBlock(2, null, 2.toByte()) as suspend CoroutineScope.() -> Result<Any?>
        )

    /**
     * Runs the result block on Dispatchers.IO; the caller resumes on its own dispatcher
     * afterwards.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun deleteSkipFile(): Result<Any?> =
        withContext(
            Dispatchers.IO,
            ResultIoBlock(2, null) as suspend CoroutineScope.() -> Result<Any?>
        )

    /**
     * CancellationException is rethrown so that cancelling the coroutine still propagates. Any
     * other Exception becomes a failed Result, and Errors escape uncaught.
     */
    suspend fun loadCatching(): Result<Any?> =
        try {
            Result.success(ResultLoader.load())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Uses the full display size from the view's resources, not the size of the view itself; for
     * example, 1080x2400 metrics give Rect(0, 0, 1080, 2400).
     */
    fun getDisplayBounds(view: View, outRect: Rect) {
        val displayMetrics: DisplayMetrics = view.resources.displayMetrics
        outRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    private fun ignoreDiagnostic() = Unit

    private fun ignoreResult(code: Int, data: Any?) = Unit

    override fun c(): Int = 8

    /**
     * Passes no family, so the result is Typeface.DEFAULT for a regular normal-weight request, and
     * otherwise a default face for the style derived from the weight.
     */
    override fun createDefault(weight: FontWeight, style: Int): Typeface = createTypeface(null, weight, style)

    /**
     * Weight maps by hundreds, e.g. weight 350 gives 3 and the "-light" suffix, 500 gives "-medium";
     * 400, 600 to 799 and anything outside 0 to 1099 keep the plain family name.
     */
    override fun createNamed(family: GenericFontFamily, weight: FontWeight, style: Int): Typeface {
        // Appends a weight suffix to the family name; the suffixed face is dropped
        // when it resolves to one of the default typefaces.
        val familyName: String = when (weight.weight / 100) {
            in 0..1 -> family.name + "-thin"
            in 2..3 -> family.name + "-light"
            4 -> family.name
            5 -> family.name + "-medium"
            in 6..7 -> family.name
            in 8..10 -> family.name + "-black"
            else -> family.name
        }

        val typeface = if (familyName.isNotEmpty()) {
            // Typeface.create falls back to a default face when a family name cannot be resolved,
            // so equality with either default means the suffixed family was not found.
            createTypeface(familyName, weight, style).takeUnless {
                it == Typeface.create(Typeface.DEFAULT, getAndroidTypefaceStyle(weight, style)) ||
                        it == createTypeface(null, weight, style)
            }
        } else {
            null
        }

        // For example, weight 500 on "sans-serif" first tries "sans-serif-medium"; if that equals
        // a default face, "sans-serif" is used with the same weight and style.
        return typeface ?: createTypeface(family.name, weight, style)
    }

    override fun g(i: Int): Int = i
    override fun i(i: Int): Int = i

    /**
     * Returns false only when node.w() is non-null and its k flag is set; a null result lets the
     * children be hit-tested.
     */
    override fun shouldHitTestChildren(node: LayoutNode): Boolean {
        val config = node.w()
        return !(config != null && config.k)
    }

    override fun childHitTest(node: LayoutNode, position: Long, result: HitTestResult, pointerType: Int, isInLayer: Boolean) {
        val chain = node.nodes
        val coordinator = chain.outerCoordinator
        // Converts position from the parent's coordinate space into the outer coordinator's local
        // space, so the hit test runs in the child's own coordinates; the call always passes 1 as
        // its pointer-type argument.
        val localPosition = coordinator.fromParentPosition(position)
        chain.outerCoordinator.hitTest(PointerInputSource, localPosition, result, 1, isInLayer)
    }

    fun onSizeChanged(target: e64, width: Int, height: Int) = Unit
    override fun e(node: ub3): Boolean = l43.j(n41.e0(node), false) != null
    override fun a(node: ub3): Boolean = false
    override fun h(result: HitTestResult, node: LayoutNode): Boolean = false

    override fun onResultReceived(
        resultCode: Int,
        throwable: Any?
    ) = when (kind.toInt()) {
        // Kind 10 discards the result entirely and logs nothing.
        10 -> Unit
        else -> {
            // Codes with no constant, including 9, give an empty log message.
            val result = when (resultCode) {
                RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
                RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
                RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
                RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
                RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
                RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
                RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }

            // Only codes 6, 7 and 8 are logged as errors together with the throwable; every other
            // code is logged at debug level with no throwable.
            if (
                resultCode == RESULT_BASELINE_PROFILE_NOT_FOUND ||
                resultCode == RESULT_IO_EXCEPTION ||
                resultCode == RESULT_PARSE_EXCEPTION
            ) {
                // throwable must be null or a Throwable, otherwise the cast throws
                // ClassCastException.
                Log.e(PROFILE_INSTALLER_TAG, result, throwable as Throwable?)
            } else {
                Log.d(PROFILE_INSTALLER_TAG, result)
            }
            Unit
        }
    }

    /**
     * kind 10 discards the diagnostic, as in onResultReceived.
     */
    override fun onDiagnosticReceived() = when (kind.toInt()) {
        10 -> Unit
        else -> {
            // Every kind other than 10 logs the same fixed message, because the callback carries
            // no data.
            Log.d(PROFILE_INSTALLER_TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
            Unit
        }
    }

    /**
     * Kinds 19 to 21 print the identity hash in hex plus a type name; for example, hash 255 with
     * kind 21 gives "CreationExtras.Key@ff<android.os.Bundle>". Kinds 25 and 26 print fixed names,
     * and any other kind uses the default Object form.
     */
    override fun toString(): String = when (kind.toInt()) {
        19 -> "CreationExtras.Key@" + hashCode().toString(16) +
                "<" + yp4::class.qualifiedName + ">"
        20 -> "CreationExtras.Key@" + hashCode().toString(16) +
                "<" + up6::class.qualifiedName + ">"
        21 -> "CreationExtras.Key@" + hashCode().toString(16) +
                "<" + Bundle::class.qualifiedName + ">"
        25 -> "SharingStarted.Eagerly"
        26 -> "SharingStarted.Lazily"

        else -> super.toString()
    }

    fun commitContent(
        inputContentInfo: InputContentInfoCompat,
        flags: Int,
        bundle: Bundle?
    ): Boolean {
        var opts = bundle
        // The read-permission flag on API 25 and later requires requestPermission() to succeed
        // first; if it throws, nothing further happens and the content is not taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (inputContentInfo.impl as InputContentInfoCompatApi25Impl).requestPermission()
            } catch (e: Exception) {
                return false
            }
            val contentInfo = (inputContentInfo.impl as InputContentInfoCompatApi25Impl).getInputContentInfo()
            // A fresh Bundle, or a copy of the caller's, receives the extra, so the bundle that
            // was passed in is not modified.
            opts =
                if (opts == null) {
                    Bundle()
                } else {
                    Bundle(opts)
                }
            opts.putParcelable("EXTRA_INPUT_CONTENT_INFO", contentInfo)
        }
        val impl = inputContentInfo.impl as InputContentInfoCompatApi25Impl
        // The clip holds a single item with the content URI, labelled by the content's
        // description.
        val clip = ClipData(
            impl.getDescription(),
            ClipData.Item(impl.getContentUri())
        )
        impl.getDescription()
        // The owner view receives the content on API 31 and later; true when it takes all of it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        // The content is tagged as coming from the input method and keeps the link URI; when no
        // options exist, the extras are Bundle.EMPTY rather than null.
        val payload = ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD).setLinkUri(impl.getLinkUri())
            .setExtras(if (opts == null) Bundle.EMPTY else opts).build()
        // performReceiveContent returns the part the view did not consume, so a null return is the
        // success case.
        return (owner as View).performReceiveContent(payload) == null
    }

    companion object {
        private const val PROFILE_INSTALLER_TAG = "ProfileInstaller"
        /**
         * Result codes 1 to 8 plus 10 and 11 are named in onResultReceived; the public ones can be
         * compared against by callers.
         */
        const val RESULT_INSTALL_SUCCESS = 1
        const val RESULT_ALREADY_INSTALLED = 2
        private const val RESULT_UNSUPPORTED_ART_VERSION = 3
        private const val RESULT_NOT_WRITABLE = 4
        private const val RESULT_DESIRED_FORMAT_UNSUPPORTED = 5
        const val RESULT_BASELINE_PROFILE_NOT_FOUND = 6
        const val RESULT_IO_EXCEPTION = 7
        private const val RESULT_PARSE_EXCEPTION = 8
        const val RESULT_INSTALL_SKIP_FILE_SUCCESS = 10
        const val RESULT_DELETE_SKIP_FILE_SUCCESS = 11

        /**
         * Runs [block] with [readObserver] attached. A transparent snapshot owned by the current
         * thread is reused and its observers restored afterwards; otherwise a nested snapshot is
         * entered and disposed.
         */
        @JvmStatic
        fun executeInSnapshot(readObserver: (Any?) -> Any?, block: () -> Any?): Any? {
            val currentSnapshot = SnapshotKt.threadSnapshot.get()
            if (currentSnapshot is TransparentObserverMutableSnapshot && currentSnapshot.threadId == currentThreadId()) {
                val previousRead = currentSnapshot.readObserver
                val previousWrite = currentSnapshot.writeObserver
                try {
                    // The new observer is merged with the previous one so that both see reads
                    // inside block; the finally clause restores the previous observers even when
                    // block throws.
                    currentSnapshot.readObserver = SnapshotKt.mergedReadObserver(readObserver, previousRead, true)
                    currentSnapshot.writeObserver = previousWrite
                    return block()
                } finally {
                    currentSnapshot.readObserver = previousRead
                    currentSnapshot.writeObserver = previousWrite
                }
            }

            // With no current snapshot or a mutable one, a transparent mutable snapshot is created over it.
            val snapshot: Snapshot =
                if (currentSnapshot != null && currentSnapshot !is MutableSnapshot) {
                    // A read-only current snapshot gets a nested read-only snapshot that carries
                    // readObserver.
                    currentSnapshot.takeNestedSnapshot(readObserver)
                } else {
                    TransparentObserverMutableSnapshot(currentSnapshot as? MutableSnapshot, readObserver, null, true, false)
                }

            try {
                // makeCurrent returns the snapshot that was current before, and the inner finally
                // puts it back before the outer finally disposes the new one, so the thread never
                // keeps a disposed snapshot current.
                val previous = snapshot.makeCurrent()
                try {
                    return block()
                } finally {
                    Snapshot.restoreCurrent(previous)
                }
            } finally {
                snapshot.dispose()
            }
        }

        /**
         * Undoes [prepareForWrite]: a reused snapshot gets [readObserver] back, a newly created
         * one is left and disposed.
         */
        @JvmStatic
        fun applyRecord(previous: Snapshot, snapshot: Snapshot, readObserver: ((Any?) -> Any?)?) {
            // Identity with previous means prepareForWrite reused the transparent snapshot instead
            // of creating one, so only its observer is restored.
            if (previous === snapshot) {
                when (previous) {
                    is TransparentObserverMutableSnapshot -> previous.readObserver = readObserver
                    is TransparentObserverSnapshot -> previous.readObserver = readObserver
                    else -> error("Non-transparent snapshot was reused: $previous")
                }
                return
            }
            // A snapshot created by prepareForWrite is taken off the thread before it is disposed.
            Snapshot.restoreCurrent(previous)
            snapshot.dispose()
        }

        /**
         * Returns the names of [protocols], leaving out HTTP/1.0.
         */
        @JvmStatic
        fun toProtocolNames(
            protocols: List<Protocol>,
        ): ArrayList<String> {
            // For example, [HTTP_1_0, HTTP_1_1, HTTP_2] gives ["http/1.1", "h2"], because
            // Protocol.toString returns the protocol's identifier string.
            val filtered = protocols.filterNot { it == Protocol.HTTP_1_0 }
            return filtered.mapTo(ArrayList(filtered.size)) { it.toString() }
        }

        @JvmStatic
        fun createTypeface(
            familyName: String?,
            weight: FontWeight,
            style: Int
        ): Typeface {
            // Regular style at the normal weight with no family returns the shared DEFAULT instance.
            if (
                style == 0 &&
                weight == FontWeight.Normal &&
                (familyName.isNullOrEmpty())
            ) {
                // Only this exact combination returns DEFAULT early; style 0 at normal weight with
                // a non-empty family still goes through Typeface.create.
                return Typeface.DEFAULT
            }

            val typefaceStyle = getAndroidTypefaceStyle(weight, style)

            // A null or empty family takes the default face for the computed style.
            return if (!familyName.isNullOrEmpty()) {
                Typeface.create(familyName, typefaceStyle)
            } else {
                Typeface.defaultFromStyle(typefaceStyle)
            }
        }

        /**
         * The encoded form of `protocols`: each name prefixed with its length byte.
         */
        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocolList(
            protocols: List<Protocol>
        ): ByteArray {
            val result = Buffer()
            for (protocol in toProtocolNames(protocols)) {
                // writeByte keeps the low 8 bits of the length. Protocol names are ASCII, so the
                // character count equals the byte count; for example, [HTTP_1_1, HTTP_2] encodes
                // as 8 "http/1.1" 2 "h2", 12 bytes in all.
                result.writeByte(protocol.length)
                result.writeUtf8(protocol)
            }
            // Reading exactly size bytes drains the buffer into the returned array.
            return result.readByteArray(result.size)
        }

        /**
         * Returns the entry named [name], or picks one from the numeric [code].
         */
        @JvmStatic
        fun toSortOrder(
            name: String?, code: Int?
        ): SortOrder {
            // The name must match exactly, including case; null or an unknown name falls back to
            // the code.
            if (name != null) {
                val match = SortOrder.entries.firstOrNull { it.name == name }
                if (match != null) {
                    return match
                }
            }
            // A null code or any code other than 2 or 3 gives UPDATED.
            return when (code) {
                // For example, name "name" does not match the entry NAME because case differs, so
                // code 3 then gives STARS.
                2 -> SortOrder.NAME
                3 -> SortOrder.STARS
                else -> SortOrder.UPDATED
            }
        }

        @JvmStatic
        fun toProtocol(protocol: String): Protocol? = when {
            protocol == "http/1.0" -> Protocol.HTTP_1_0
            protocol == "http/1.1" -> Protocol.HTTP_1_1
            protocol == "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
            protocol == "h2" -> Protocol.HTTP_2
            protocol == "spdy/3.1" -> Protocol.SPDY_3
            protocol == "quic" -> Protocol.QUIC
            // Exact names are checked first, and any string starting with "h3", such as "h3-29",
            // maps to HTTP_3.
            protocol.startsWith("h3") -> Protocol.HTTP_3
            else -> {
                // Unknown names, such as "http/2", are logged as a warning and give null, so
                // callers must handle a missing protocol.
                Platform.get().log("Unexpected protocol: $protocol", Platform.WARN, null)
                null
            }
        }

        @JvmStatic
        fun sourceFromString(s: String): BufferedSource {
            // Copies the UTF-8 bytes of s into a Buffer and wraps that buffer in a buffered Source
            // over it; reading the result consumes the copied bytes.
            val buffer = Buffer()
            buffer.writeUtf8(s)
            return buffer.buffer()
        }

        @JvmStatic
        fun sourceFromFile(file: File): BufferedSource =
            sourceFromString(file.toString())

        /**
         * Reads the thread-local current snapshot, which is null when none is active on this
         * thread.
         */
        @JvmStatic
        fun currentSnapshot(): Snapshot? =
            SnapshotKt.threadSnapshot.get()

        /**
         * Clears the read observer of a transparent snapshot owned by the current thread and returns it;
         * otherwise enters and returns a new snapshot without observers.
         */
        @JvmStatic
        fun prepareForWrite(snapshot: Snapshot?): Snapshot {
            // A transparent snapshot is reused only when the current thread owns it; clearing its
            // read observer keeps the coming writes from being recorded as reads.
            if (snapshot is TransparentObserverMutableSnapshot && snapshot.threadId == currentThreadId()) {
                snapshot.readObserver = null
                return snapshot
            }
            if (snapshot is TransparentObserverSnapshot && snapshot.threadId == currentThreadId()) {
                snapshot.readObserver = null
                return snapshot
            }
            // Otherwise a new transparent snapshot without observers is created over the given one
            // and made current; the caller must later pass it to applyRecord so it is removed and
            // disposed.
            val created = SnapshotKt.createTransparentSnapshot(snapshot, null, false)
            created.makeCurrent()
            return created
        }
    }
}
