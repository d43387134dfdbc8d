/*
 * Builds the settings state first, because the theme store reads the stored upload source from
 * that state's store and shares its coroutine scope. The first id in the theme source array
 * becomes the default source, and that selection is the one reload then loads.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import com.xouosu.pro.R

class MainActivity : Activity() {
    lateinit var settings: SettingsState
    lateinit var themeStore: ThemeStore
    lateinit var themeController: ThemeController

    /** Creates the settings state from the stored settings, the theme store and its controller, and starts them. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = SettingsState(SettingsStore.open(this))
        val sources = resources.getStringArray(R.array.theme_store_sources).mapIndexed { index, id -> ThemeSource(id, index == 0) }
        themeStore = ThemeStore(settings.store, sources, getString(R.string.theme_store_url), settings.scope)
        themeController = ThemeController(themeStore, cacheDir, settings.scope)
        themeController.startCollecting()
        themeStore.reload()
    }
}
