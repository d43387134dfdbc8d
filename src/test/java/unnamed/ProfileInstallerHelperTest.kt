/*
 * Checks the roles ProfileInstallerHelper takes on, several of which depend on the byte given to
 * its constructor. The roles are profile and skip-file installation, result logging, typeface
 * creation, hit testing, snapshot handling, content commits, protocol names, sort orders and text
 * sources. Robolectric supplies the application context, log capture and typeface shadows, and
 * some tests switch to native graphics so that real fonts resolve. The After hook clears the
 * current snapshot, so a snapshot made current in one test never stays current for the next.
 */
package unnamed

import android.content.ClipDescription
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputContentInfo
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileInstallerHelperTest {
    private val helper = ProfileInstallerHelper(0.toByte())
    private val context = RuntimeEnvironment.getApplication()

    @After fun leaveSnapshots() = Snapshot.restoreCurrent(null)

    private fun logged() = ShadowLog.getLogsForTag("ProfileInstaller").map { it.type to it.msg }

    @Test
    fun profileAndSkipFileAreInstalledInTheAppStorageAndLogged() = runBlocking {
        // The first install copies the asset dexopt/baseline-prof.txt to
        // profileinstaller/primary.prof and returns 1. A second install finds the file already in
        // place and returns 2.
        assertEquals(1, helper.installProfile(context).getOrThrow())
        val installed = File(context.filesDir, "profileinstaller/primary.prof")
        assertArrayEquals(context.assets.open("dexopt/baseline-prof.txt").readBytes(), installed.readBytes())
        assertEquals(2, helper.installProfile(context).getOrThrow())
        // Codes 10 and 11 report that the skip file was installed and deleted.
        assertEquals(10, helper.installSkipFile().getOrThrow())
        assertTrue(File(context.filesDir, "profileinstaller/skip").isFile)
        assertEquals(11, helper.deleteSkipFile().getOrThrow())
        assertFalse(File(context.filesDir, "profileinstaller/skip").exists())
        // Each code is logged at debug level under its RESULT_ name, in the order the calls ran.
        assertEquals(
            listOf("RESULT_INSTALL_SUCCESS", "RESULT_ALREADY_INSTALLED", "RESULT_INSTALL_SKIP_FILE_SUCCESS", "RESULT_DELETE_SKIP_FILE_SUCCESS"),
            logged().filter { it.first == Log.DEBUG && it.second.startsWith("RESULT") }.map { it.second },
        )
        // After these calls loadCatching yields 11, the code of the last call.
        assertEquals(Result.success(11), helper.loadCatching())
    }

    @Test
    fun resultsLogByNameErrorsWithTheirThrowableAndKind10DiscardsAll() {
        val error = IllegalStateException("broken")
        // Code 7 with a throwable logs RESULT_IO_EXCEPTION at error level with the throwable
        // attached. The unknown code 99 logs an empty message at debug level.
        helper.onResultReceived(7, error)
        helper.onResultReceived(99, null)
        helper.onDiagnosticReceived()
        // Helpers of kind 10 log nothing for results or diagnostics, so the log holds only the
        // three entries above.
        ProfileInstallerHelper(10.toByte()).onResultReceived(1, null)
        ProfileInstallerHelper(10.toByte()).onDiagnosticReceived()
        assertEquals(listOf(Log.ERROR to "RESULT_IO_EXCEPTION", Log.DEBUG to "", Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logged())
        assertSame(error, ShadowLog.getLogsForTag("ProfileInstaller")[0].throwable)
    }

    @Test
    fun loadCatchingFailsWithoutAResultAndDisplayBoundsSpanTheDisplay() {
        // A fresh helper has received no result yet, so loadCatching fails.
        assertTrue(runBlocking { helper.loadCatching() }.isFailure)
        val rect = Rect(5, 5, 6, 6)
        // The rect's earlier values are replaced by the whole display, from 0,0 to the display
        // metrics' width and height.
        helper.getDisplayBounds(View(context), rect)
        val metrics = context.resources.displayMetrics
        assertEquals(Rect(0, 0, metrics.widthPixels, metrics.heightPixels), rect)
    }

    private fun family(typeface: Typeface) = shadowOf(typeface).fontDescription.familyName

    @Test
    fun typefacesAddAWeightSuffixToTheFamily() {
        val roboto = GenericFontFamily("roboto")
        // Weights map to suffixes by range: 150 gives thin, 350 light, 500 medium and 900 black.
        // 400, 650 and 1200 get no suffix.
        val names = listOf(150, 350, 400, 500, 650, 900, 1200).map { family(helper.createNamed(roboto, FontWeight(it), 0)) }
        assertEquals(listOf("roboto-thin", "roboto-light", "roboto", "roboto-medium", "roboto", "roboto-black", "roboto"), names)
        assertEquals(Typeface.BOLD_ITALIC, helper.createNamed(roboto, FontWeight(700), 1).style)
        // With no family, normal weight with style 0 gives Typeface.DEFAULT, and style 1 gives the
        // default italic face.
        assertSame(Typeface.DEFAULT, helper.createDefault(FontWeight.Normal, 0))
        assertSame(Typeface.defaultFromStyle(Typeface.ITALIC), helper.createDefault(FontWeight.Normal, 1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSuffixedFaceThatResolvesToTheDefaultIsDiscarded() {
        // serif with weight 900 names a face that resolves to no distinct font, so it is discarded
        // and the bold serif face is used. sans-serif-light does exist and is kept.
        assertSame(Typeface.create("serif", Typeface.BOLD), helper.createNamed(GenericFontFamily("serif"), FontWeight(900), 0))
        val light = helper.createNamed(GenericFontFamily("sans-serif"), FontWeight(300), 0)
        assertSame(Typeface.create("sans-serif-light", Typeface.NORMAL), light)
        assertNotSame(Typeface.create("sans-serif", Typeface.NORMAL), light)
    }

    @Test
    fun hitTestsInTheCoordinatorSpaceAndNodeChecks() {
        // The coordinator's bounds put (15, 29) inside and (35, 35) outside, and only the hit adds
        // the node to the result.
        val coordinator = LayoutNode.Coordinator(10, 10, 20, 20)
        val node = LayoutNode(LayoutNode.Chain(coordinator), LayoutNode.Config(true)).also { coordinator.node = it }
        val result = HitTestResult()
        helper.childHitTest(node, LayoutNode.pack(35, 35), result, 0, false)
        assertTrue(result.hits.isEmpty())
        helper.childHitTest(node, LayoutNode.pack(15, 29), result, 0, false)
        assertEquals(listOf(node), result.hits)

        val plain = LayoutNode(LayoutNode.Chain(coordinator), null)
        // A config holding true stops hit testing of children; with no config, or a config holding
        // false, testing goes on.
        assertFalse(helper.shouldHitTestChildren(node))
        assertTrue(helper.shouldHitTestChildren(plain))
        assertTrue(helper.shouldHitTestChildren(LayoutNode(LayoutNode.Chain(coordinator), LayoutNode.Config(false))))
        assertTrue(helper.e(ub3(node)))
        assertFalse(helper.e(ub3(plain)))
        assertFalse(helper.a(ub3(node)) || helper.h(result, node))
        assertEquals(listOf(8, 3, 4), listOf(helper.c(), helper.g(3), helper.i(4)))
    }

    /**
     * Read observer that records every value it gets; the result of add becomes the observer's
     * return value.
     */
    private class Reads : (Any?) -> Any? {
        val seen = mutableListOf<Any?>()
        override fun invoke(value: Any?): Any? = seen.add(value)
    }

    @Test
    fun executeInSnapshotEntersATransparentSnapshotOrReusesTheThreadsOwn() {
        val reads = Reads()
        var inside: Snapshot? = null
        // With no current snapshot, a transparent mutable snapshot is created and made current for
        // the block, with reads as its read observer. Afterwards it is disposed and the thread is
        // left with no current snapshot.
        ProfileInstallerHelper.executeInSnapshot(reads) {
            inside = ProfileInstallerHelper.currentSnapshot()
            (inside as TransparentObserverMutableSnapshot).readObserver!!("a")
        }
        assertEquals(listOf("a"), reads.seen)
        assertTrue(inside!!.disposed)
        assertNull(ProfileInstallerHelper.currentSnapshot())

        // The thread's own transparent snapshot is reused; both observers see reads inside.
        val outer = Reads()
        val own = TransparentObserverMutableSnapshot(null, outer, null, true, false).apply { makeCurrent() }
        ProfileInstallerHelper.executeInSnapshot(reads) {
            assertSame(own, ProfileInstallerHelper.currentSnapshot())
            own.readObserver!!("b")
        }
        // Observers are chained only for the block. Afterwards own still has outer as its observer
        // and is not disposed.
        assertEquals(listOf("b"), outer.seen)
        assertEquals(listOf("a", "b"), reads.seen)
        assertSame(outer, own.readObserver)
        assertFalse(own.disposed)

        // A read-only snapshot gets a nested one.
        val readOnly = TransparentObserverSnapshot(null).apply { makeCurrent() }
        // The read-only snapshot is not reused. The nested snapshot is disposed after the block,
        // and readOnly is current again.
        ProfileInstallerHelper.executeInSnapshot(reads) { inside = ProfileInstallerHelper.currentSnapshot() }
        assertTrue(inside is TransparentObserverSnapshot && inside !== readOnly && inside!!.disposed)
        assertSame(readOnly, ProfileInstallerHelper.currentSnapshot())
    }

    @Test
    fun prepareForWriteReusesTheOwnSnapshotOrEntersANewOneThatApplyRecordLeaves() {
        val reads = Reads()
        val own = TransparentObserverMutableSnapshot(null, reads, null, false, false).apply { makeCurrent() }
        // prepareForWrite returns the thread's own snapshot and clears its read observer;
        // applyRecord puts reads back.
        assertSame(own, ProfileInstallerHelper.prepareForWrite(own))
        assertNull(own.readObserver)
        ProfileInstallerHelper.applyRecord(own, own, reads)
        assertSame(reads, own.readObserver)

        // Given null, prepareForWrite creates a new snapshot and makes it current. applyRecord
        // with that snapshot disposes it and makes own current again.
        val created = ProfileInstallerHelper.prepareForWrite(null)
        assertSame(created, ProfileInstallerHelper.currentSnapshot())
        ProfileInstallerHelper.applyRecord(own, created, reads)
        assertSame(own, ProfileInstallerHelper.currentSnapshot())
        assertTrue(created.disposed)

        val plain = MutableSnapshot()
        // A plain MutableSnapshot is not transparent, and applyRecord refuses it with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ProfileInstallerHelper.applyRecord(plain, plain, null) }
    }

    @Test
    fun keyAndSharingNames() {
        val key = ProfileInstallerHelper(21.toByte())
        // Kinds 19 to 21 print as CreationExtras.Key@ followed by the hex hash and a type in angle
        // brackets, with a different type for each kind. Kinds 25 and 26 print SharingStarted
        // names, and kind 0 falls back to the default class@hash form.
        assertEquals("CreationExtras.Key@" + key.hashCode().toString(16) + "<android.os.Bundle>", key.toString())
        assertTrue(ProfileInstallerHelper(19.toByte()).toString().endsWith("<unnamed.yp4>"))
        assertTrue(ProfileInstallerHelper(20.toByte()).toString().endsWith("<unnamed.up6>"))
        assertEquals("SharingStarted.Eagerly", ProfileInstallerHelper(25.toByte()).toString())
        assertEquals("SharingStarted.Lazily", ProfileInstallerHelper(26.toByte()).toString())
        assertTrue(helper.toString().startsWith("unnamed.ProfileInstallerHelper@"))
    }

    @Test
    fun commitContentDeliversToTheOwnerViewUnlessThePermissionRequestFails() {
        val calls = mutableListOf<String>()
        val received = mutableListOf<ContentInfo>()
        val view = View(context).apply {
            // The listener records each payload and returns null, so nothing is passed back as
            // unhandled.
            setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received.add(payload); null }
        }
        val helper = ProfileInstallerHelper(view, 0.toByte())
        val info = InputContentInfo(Uri.parse("content://a/1"), ClipDescription("image", arrayOf("image/png")), null)
        // Wraps the platform info in a subclass that records permission requests and description
        // reads, and throws SecurityException in place of granting when grant is false.
        fun content(grant: Boolean) = InputContentInfoCompat(object : InputContentInfoCompatApi25Impl(info) {
            override fun requestPermission() = if (grant) calls.add("requestPermission").let { } else throw SecurityException("denied")
            override fun getDescription() = super.getDescription().also { calls.add("description") }
        })
        // With flag 1 the permission is requested first. The SecurityException makes commitContent
        // return false before the description is read or anything is delivered.
        assertFalse(helper.commitContent(content(false), 1, null))
        assertEquals(emptyList<String>(), calls)
        assertTrue(helper.commitContent(content(true), 1, null))
        // After the grant, the description is read twice. The content reaches the view's listener
        // as an input-method payload carrying the URI, with the original info in its extras.
        assertEquals(listOf("requestPermission", "description", "description"), calls)
        assertEquals(Uri.parse("content://a/1"), received.single().clip.getItemAt(0).uri)
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, received.single().source)
        assertSame(info, received.single().extras!!.getParcelable("EXTRA_INPUT_CONTENT_INFO", InputContentInfo::class.java))
        calls.clear()
        // Flag 0 skips the permission request, so a request that would fail does not block
        // delivery.
        assertTrue(helper.commitContent(content(false), 0, null))
        assertEquals(listOf("description", "description"), calls)
        assertEquals(2, received.size)
    }

    @Test
    fun protocolNamesAndTheirEncoding() {
        val protocols = listOf(Protocol.HTTP_1_0, Protocol.HTTP_1_1, Protocol.HTTP_2)
        // HTTP_1_0 is left out of the names. The encoding puts each name's length byte before it:
        // 8 for http/1.1 and 2 for h2.
        assertEquals(listOf("http/1.1", "h2"), ProfileInstallerHelper.toProtocolNames(protocols))
        assertArrayEquals(byteArrayOf(8) + "http/1.1".toByteArray() + byteArrayOf(2) + "h2".toByteArray(),
            ProfileInstallerHelper.encodeProtocolList(protocols))
        // The draft name h3-29 maps to HTTP_3 and h2_prior_knowledge to H2_PRIOR_KNOWLEDGE, while
        // an unknown name gives null.
        assertEquals(Protocol.HTTP_3, ProfileInstallerHelper.toProtocol("h3-29"))
        assertEquals(Protocol.H2_PRIOR_KNOWLEDGE, ProfileInstallerHelper.toProtocol("h2_prior_knowledge"))
        assertNull(ProfileInstallerHelper.toProtocol("spdy/2"))
    }

    @Test
    fun sortOrderByExactNameOrElseBySizeCode() {
        // A name must match a constant exactly, case included. Otherwise the size code picks the
        // order: 2 gives NAME and 3 gives STARS, and an unknown name with a null code gives
        // UPDATED.
        assertEquals(SortOrder.STARS, ProfileInstallerHelper.toSortOrder("STARS", 2))
        assertEquals(SortOrder.NAME, ProfileInstallerHelper.toSortOrder("stars", 2))
        assertEquals(SortOrder.STARS, ProfileInstallerHelper.toSortOrder(null, 3))
        assertEquals(SortOrder.UPDATED, ProfileInstallerHelper.toSortOrder("unknown", null))
    }

    @Test
    fun textSourcesHoldTheTextOrThePath() {
        // The string source yields its UTF-8 text, accented letters included. The file source
        // yields the path string, not the file's contents.
        assertEquals("théme", ProfileInstallerHelper.sourceFromString("théme").readUtf8())
        assertEquals("/data/x.txt", ProfileInstallerHelper.sourceFromFile(File("/data/x.txt")).readUtf8())
    }
}
