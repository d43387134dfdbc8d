package unnamed

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsAppAndLauncherActivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(App.getContext(), activity.application)
        println("started: ${activity.application.javaClass.name}, ${activity.javaClass.name}")
    }
}
