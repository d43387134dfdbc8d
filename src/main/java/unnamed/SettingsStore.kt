/*
 * Reads and writes the settings in one SharedPreferences file, key by key. Every write goes
 * through edit, and read assembles a full SettingsData with SettingsData's defaults as fallbacks.
 * open builds a store on the private "settings" file. load reads it through the Application
 * instance, so it needs App.onCreate to have run. PreferenceWriter writes a boolean under whatever
 * key its caller names.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The stored settings; each setter's key is named from it ("setBlurRadius" stores "blur_radius"). */
class SettingsStore(val preferences: SharedPreferences) {

    /**
     * The change block runs on a fresh editor, then apply() updates memory at once and writes to
     * disk in the background, so an immediate read sees the new value before it is on disk.
     */
    internal fun edit(change: SharedPreferences.Editor.() -> Unit) = preferences.edit().apply(change).apply()

    /**
     * A missing key falls back to the SettingsData default, as does a stored null.
     */
    fun getUiStyle(): String = preferences.getString("ui_style", null) ?: SettingsData().uiStyle
    fun setUiStyle(style: String) = edit { putString("ui_style", style) }

    /** The theme mode is the stored ui mode: 0 follows the system, 1 light, 2 dark, each + 3 for miuix. */
    fun getThemeMode(): Int = preferences.getInt("ui_mode", 0)
    /**
     * Writes the key that getThemeMode reads; any Int is stored as given, and only
     * DarkModeResolver clamps it later.
     */
    fun setUiMode(mode: Int) = edit { putInt("ui_mode", mode) }
    fun setDarkModeFlag(enabled: Boolean) = edit { putBoolean("dark_mode_flag", enabled) }
    fun setAutoColorEnabled(enabled: Boolean) = edit { putBoolean("auto_color_enabled", enabled) }
    fun setColorFollow(enabled: Boolean) = edit { putBoolean("color_follow", enabled) }
    fun setBlurEnabled(enabled: Boolean) = edit { putBoolean("blur_enabled", enabled) }
    fun setReduceMotion(enabled: Boolean) = edit { putBoolean("reduce_motion", enabled) }
    fun setCornerRadius(radius: Int) = edit { putInt("corner_radius", radius) }
    fun setBlurRadius(radius: Float) = edit { putFloat("blur_radius", radius) }
    fun setBottomBarStyle(style: Int) = edit { putInt("bottom_bar_style", style) }
    fun setUiScale(scale: Float) = edit { putFloat("ui_scale", scale) }

    /** The settings as stored, with the defaults of SettingsData for those never set. */
    fun read(): SettingsData {
        // Built once to supply each key's fallback, so changing a default in SettingsData changes
        // what unset keys read as.
        val defaults = SettingsData()
        fun flag(key: String, default: Boolean) = preferences.getBoolean(key, default)
        // cornerRadius is clamped to 0..2, so a stored 7 reads as 2; other numbers come back as
        // stored. A key stored with a different type makes getInt, getFloat or getBoolean throw
        // ClassCastException.
        return SettingsData(
            uiStyle = getUiStyle(),
            trackingEnabled = flag("tracking_enabled", defaults.trackingEnabled),
            syncEnabled = flag("sync_enabled", defaults.syncEnabled),
            uiMode = getThemeMode(),
            darkModeFlag = flag("dark_mode_flag", defaults.darkModeFlag),
            reduceMotion = flag("reduce_motion", defaults.reduceMotion),
            cornerRadius = preferences.getInt("corner_radius", defaults.cornerRadius).coerceIn(0, 2),
            autoColorEnabled = flag("auto_color_enabled", defaults.autoColorEnabled),
            colorFollow = flag("color_follow", defaults.colorFollow),
            blurEnabled = flag("blur_enabled", defaults.blurEnabled),
            blurRadius = preferences.getFloat("blur_radius", defaults.blurRadius),
            bottomBarStyle = preferences.getInt("bottom_bar_style", defaults.bottomBarStyle),
            showFingerprint = flag("show_fingerprint", defaults.showFingerprint),
            hideHomeWarnings = flag("hide_home_warnings", defaults.hideHomeWarnings),
            showAiHomeCard = flag("show_ai_home_card", defaults.showAiHomeCard),
            backgroundAppearanceExpanded = flag("background_appearance_expanded", defaults.backgroundAppearanceExpanded),
            backgroundSectionExpanded = flag("background_section_expanded", defaults.backgroundSectionExpanded),
            themePackageSectionExpanded = flag("theme_package_section_expanded", defaults.themePackageSectionExpanded),
            appearanceSectionExpanded = flag("appearance_section_expanded", defaults.appearanceSectionExpanded),
            homeCardSectionExpanded = flag("home_card_section_expanded", defaults.homeCardSectionExpanded),
            colorsSectionExpanded = flag("colors_section_expanded", defaults.colorsSectionExpanded),
            bottomBarSectionExpanded = flag("bottom_bar_section_expanded", defaults.bottomBarSectionExpanded),
            interactionSectionExpanded = flag("interaction_section_expanded", defaults.interactionSectionExpanded),
            detailsSectionExpanded = flag("details_section_expanded", defaults.detailsSectionExpanded),
            uiScale = preferences.getFloat("ui_scale", defaults.uiScale),
        )
    }

    companion object {
        /** The app's settings store. */
        @JvmStatic
        fun open(context: Context) = SettingsStore(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

        /** The app's stored settings. */
        @JvmStatic
        fun load(): SettingsData = open(App.getContext()).read()
    }
}

object PreferenceWriter {
    /**
     * Goes through SettingsStore.edit, so the write is applied the same way; the key is not
     * checked against the keys that read() knows.
     */
    @JvmStatic
    fun putBoolean(store: SettingsStore, key: String, value: Boolean) {
        store.edit { putBoolean(key, value) }
    }
}
