/*
 * Serves a single official list holding dark from a temporary folder and points the app at it
 * through the system property. It builds the launcher activity and checks that the activity's
 * application is the App context and that the theme store's state comes to list dark within 5
 * seconds. It then prints the application and activity classes, the settings value, the store
 * state and whether the controller's job is active. The server is closed when the block ends, and
 * the property is cleared after the test even when it fails.
 */
package unnamed

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Starts App and the launcher activity against a local theme server; the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val temp = TemporaryFolder()

    @After fun forget() {
        System.clearProperty(App.SERVER_PROPERTY)
    }

    @Test
    fun startsAppAndLauncherActivity() {
        val data = temp.newFolder()
        File(data, "themes").mkdirs()
        File(data, "themes/official.json").writeText("""[{"id":"dark","name":"Dark"}]""")
        LocalServer(data, "t").use { server ->
            System.setProperty(App.SERVER_PROPERTY, server.url)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertSame(App.getContext(), activity.application)
            val store = runBlocking { withTimeout(5000) { activity.themeStore.state.first { (it as ThemeStoreState).themes != null } } }
            assertEquals(listOf(ThemeItem("dark", "Dark")), (store as ThemeStoreState).themes)
            println("started ${activity.application.javaClass.name} and ${activity.javaClass.name}")
            println("settings: ${activity.settings.flow.value}")
            println("theme store: $store")
            // Prints null rather than false when the controller has no job.
            println("theme controller collecting: ${activity.themeController.job?.isActive}")
        }
    }
}
