/*
 * Starts the launcher activity under Robolectric against a LocalServer that serves two theme lists
 * from a temporary folder. It then drives SettingsUpdateAction, with a numeric kind and a value,
 * on three receivers: the settings state, the theme controller and the theme store. Each test
 * checks what a kind publishes, stores or deletes. The getters below read the state again on every
 * use, since each action may publish a new value. The server's URL goes into a system property
 * before the activity is built, and after every test the server is closed and the property
 * cleared, so each test starts on its own folder.
 */
package unnamed

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The handlers as the screens bind them, on the state that the start creates. */
@RunWith(RobolectricTestRunner::class)
class SettingsUpdateActionTest {
    /**
     * JUnit deletes this folder and everything in it after each test, so every test gets fresh
     * theme lists.
     */
    @get:Rule val temp = TemporaryFolder()
    private lateinit var server: LocalServer
    private lateinit var app: MainActivity
    private val settings get() = app.settings
    /**
     * Casts the current value on every read; a value of another type fails with ClassCastException
     * rather than giving null.
     */
    private val data get() = settings.flow.value as SettingsData
    private val store get() = app.themeStore.state.value as ThemeStoreState

    /**
     * Writes an official list holding dark and a community list holding neon, each as a JSON
     * array, and starts a server with token t on that folder.
     */
    @Before
    fun start() {
        val folder = temp.newFolder()
        File(folder, "themes").mkdirs()
        File(folder, "themes/official.json").writeText("""[{"id":"dark","name":"Dark"}]""")
        File(folder, "themes/community.json").writeText("""[{"id":"neon","name":"Neon"}]""")
        server = LocalServer(folder, "t")
        // Set before the activity is built, so the property is already in place when the start
        // runs.
        System.setProperty(App.SERVER_PROPERTY, server.url)
        // setup() takes the activity through create, start and resume, so the settings, theme
        // store and controller exist when the test body runs.
        app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        server.close()
        // Cleared so that a later test in the same process doesn't pick up the URL of this server
        // after it has closed.
        System.clearProperty(App.SERVER_PROPERTY)
    }

    /**
     * Builds the handler as bound to the receiver's set(Object) method, with kind passed as a
     * byte, invokes it with value and asserts that it returns Unit. Kinds above 127 would wrap
     * when converted; the kinds used here go up to 99, so all of them fit.
     */
    private fun act(receiver: Any, kind: Int, value: Any?) =
        assertSame(Unit, SettingsUpdateAction(1, receiver, receiver.javaClass, "set", "set(Ljava/lang/Object;)V", 0, kind.toByte()).invoke(value))

    /**
     * Blocks until the flow holds a value for which done is true, and fails after 5000 ms. On a
     * state flow, first checks the current value first, so a value that is already published
     * returns at once. T must match the flow's values, or the cast inside done fails.
     */
    private fun <T> await(flow: md5, done: (T) -> Boolean) {
        @Suppress("UNCHECKED_CAST")
        runBlocking { withTimeout(5000) { flow.first { done(it as T) } } }
    }

    /**
     * Joins the children of the settings scope as they are at the call, leaving out the theme
     * controller's job, so the test waits for the work the handlers launched. Jobs started after
     * the list is taken are not waited for.
     */
    private fun settle() = runBlocking { settings.scope.coroutineContext.job.children.filter { it != app.themeController.job }.toList().joinAll() }

    /**
     * Sets each field through its kind, using a value that is published unchanged. It then builds
     * a second activity and checks that it reads back the same SettingsData, so every toggle must
     * have been stored and not only published.
     */
    @Test
    fun togglesPersistAndPublishAndAFreshStartReadsThemBack() {
        val toggles = listOf<Triple<Int, Any, (SettingsData) -> Any>>(
            Triple(2, true, SettingsData::trackingEnabled), Triple(3, true, SettingsData::syncEnabled),
            Triple(9, true, SettingsData::autoColorEnabled), Triple(10, true, SettingsData::colorFollow),
            Triple(11, true, SettingsData::blurEnabled), Triple(12, true, SettingsData::reduceMotion),
            Triple(13, 2, SettingsData::cornerRadius), Triple(14, 12.5F, SettingsData::blurRadius),
            Triple(15, 2, SettingsData::bottomBarStyle), Triple(16, true, SettingsData::showFingerprint),
            Triple(17, true, SettingsData::hideHomeWarnings), Triple(19, true, SettingsData::showAiHomeCard),
            Triple(20, true, SettingsData::backgroundAppearanceExpanded), Triple(21, true, SettingsData::backgroundSectionExpanded),
            Triple(22, true, SettingsData::themePackageSectionExpanded), Triple(23, true, SettingsData::appearanceSectionExpanded),
            Triple(24, true, SettingsData::homeCardSectionExpanded), Triple(25, true, SettingsData::colorsSectionExpanded),
            Triple(26, true, SettingsData::bottomBarSectionExpanded), Triple(27, true, SettingsData::interactionSectionExpanded),
            Triple(99, true, SettingsData::detailsSectionExpanded),
        )
        for ((kind, value, field) in toggles) {
            act(settings, kind, value)
            // The message names the kind, so a failure shows which entry of the list broke.
            assertEquals("kind $kind", value, field(data))
        }
        // Kind 1 with true switches the style to miuix, and the restart below compares that field
        // as well.
        act(settings, 1, true)
        assertEquals("miuix", data.uiStyle)
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // assertEquals compares the whole settings value through equals, so any field that isn't
        // read back fails here.
        assertEquals(data, restarted.settings.flow.value)
    }

    /**
     * Traces the published uiMode. With the classic style, mode 1 with dark on gives 2. After
     * switching to miuix, mode 2 while dark gives 5, dark off gives 4, and mode 2 again gives 2
     * and stores mode 2. Repeating kind 28 with the same value leaves uiMode as it was.
     */
    @Test
    fun uiModeShiftsForMiuixWhileDarkAndDarkModeFollowsTheThemeMode() {
        act(settings, 18, 1)
        act(settings, 28, true)
        assertEquals(2, data.uiMode)
        assertTrue(data.darkModeFlag)
        act(settings, 28, true)
        assertEquals(2, data.uiMode)
        act(settings, 1, true)
        act(settings, 18, 2)
        assertEquals(5, data.uiMode)
        act(settings, 28, false)
        assertEquals(4, data.uiMode)
        assertFalse(data.darkModeFlag)
        act(settings, 28, false)
        assertEquals(4, data.uiMode)
        act(settings, 18, 2)
        assertEquals(2, data.uiMode)
        assertEquals(2, settings.store.getThemeMode())
        // The corner radius is stored as given and published within 0 to 2.
        act(settings, 13, 7)
        assertEquals(2, data.cornerRadius)
        assertEquals(7, settings.store.preferences.getInt("corner_radius", 0))
    }

    /**
     * Waits until the controller holds dark. Kind 4 with false then deletes the held package file
     * and the pending partial file and clears the map, the pending item and the job. Once the job
     * is null, the same call clears the map but leaves the file. Kind 4 with true starts a new
     * job.
     */
    @Test
    fun themeControllerRemovesHeldAndPendingItemsOnlyWhileCollecting() {
        val controller = app.themeController
        val dark = ThemeItem("dark", "Dark")
        await<ThemeStoreState>(app.themeStore.state) { it.themes != null }
        val deadline = System.currentTimeMillis() + 5000
        // Polls the map every 10 ms under its own lock for up to 5 s. A loaded theme list doesn't
        // mean the controller has already put dark in its map.
        while (synchronized(controller.itemMap) { controller.itemMap["dark"] } == null) {
            check(System.currentTimeMillis() < deadline) { "the controller collected nothing" }
            Thread.sleep(10)
        }
        // A one-byte file written where the controller keeps dark's package, so the removal has
        // something to delete.
        val held = controller.packageFile(dark).apply { parentFile!!.mkdirs(); writeText("x") }
        controller.pending = ThemeItem("new", "New")
        // The partial download sits at the pending item's package path with .part appended.
        val partial = File(controller.packageFile(controller.pending!!).path + ".part").apply { writeText("x") }
        act(controller, 4, false)
        // Waits for the removal work before the files are checked.
        settle()
        assertFalse(held.exists() || partial.exists())
        assertTrue(controller.itemMap.isEmpty())
        assertNull(controller.pending)
        assertNull(controller.job)

        held.writeText("x")
        // Put back by hand; with no job running, the next call clears only the map.
        controller.itemMap["dark"] = dark
        act(controller, 4, false)
        settle()
        assertTrue(held.exists())
        assertTrue(controller.itemMap.isEmpty())

        act(controller, 4, true)
        assertNotNull(controller.job)
    }

    /**
     * Kind 5 selects a source only when it is known: community loads the neon list, and an unknown
     * id publishes nothing. Kind 6 trims and lowercases the upload source, stores official as an
     * empty string and ignores a source that isn't listed.
     */
    @Test
    fun themeStoreSelectsAKnownSourceAndStoresTheUploadSource() {
        await<ThemeStoreState>(app.themeStore.state) { it.themes != null }
        act(app.themeStore, 5, "community")
        assertEquals("community", store.selectedSourceId)
        await<ThemeStoreState>(app.themeStore.state) { it.themes == listOf(ThemeItem("neon", "Neon")) }
        val before = store
        act(app.themeStore, 5, "unknown")
        // assertSame rather than assertEquals, because no new state may be published at all.
        assertSame(before, store)

        val preferences = settings.store.preferences
        act(app.themeStore, 6, " Community ")
        assertEquals("community", preferences.getString("theme_store_upload_source", null))
        assertEquals("community", store.uploadSourceId)
        act(app.themeStore, 6, "official")
        assertEquals("", preferences.getString("theme_store_upload_source", null))
        assertEquals("official", store.uploadSourceId)
        act(app.themeStore, 6, "elsewhere")
        assertEquals("official", store.uploadSourceId)
    }

    /**
     * Kinds 7 and 8 both set uiScale from a ScaleRequest, but apply it in the state's scope. Each
     * change is therefore awaited before the next, and the stored 0.8 is then read back through
     * SettingsStore.load.
     */
    @Test
    fun scaleRequestsAreAppliedInTheStateScope() {
        act(settings, 7, ScaleRequest(1.5F))
        await<SettingsData>(settings.flow) { it.uiScale == 1.5F }
        act(settings, 8, ScaleRequest(0.8F))
        await<SettingsData>(settings.flow) { it.uiScale == 0.8F }
        assertEquals(0.8F, SettingsStore.load().uiScale)
    }

    /**
     * Kind 0 takes a string: it publishes the style and stores it through the settings store.
     */
    @Test
    fun stringSinkTakesTheUiStyle() {
        act(settings, 0, "miuix")
        assertEquals("miuix", data.uiStyle)
        assertEquals("miuix", settings.store.getUiStyle())
    }
}
