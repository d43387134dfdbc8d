/*
 * Holds the display settings as an immutable value whose defaults cover settings never stored.
 * Writers change one field through the data-class copy and publish the new value. The static copy
 * instead takes a positional list of 100 values guarded by bit masks, but only 25 positions map to
 * fields; the rest are accepted and ignored.
 */
package unnamed

/** The settings that the screens show; SettingsStore.load() builds them from the stored settings. */
data class SettingsData(
    val uiStyle: String = "material",
    val trackingEnabled: Boolean = false,
    val syncEnabled: Boolean = false,
    val uiMode: Int = 0,
    @JvmField val darkModeFlag: Boolean = false,
    val reduceMotion: Boolean = false,
    val cornerRadius: Int = 1,
    val autoColorEnabled: Boolean = false,
    val colorFollow: Boolean = false,
    val blurEnabled: Boolean = false,
    val blurRadius: Float = 20F,
    val bottomBarStyle: Int = 0,
    val showFingerprint: Boolean = false,
    val hideHomeWarnings: Boolean = false,
    val showAiHomeCard: Boolean = false,
    val backgroundAppearanceExpanded: Boolean = false,
    val backgroundSectionExpanded: Boolean = false,
    val themePackageSectionExpanded: Boolean = false,
    val appearanceSectionExpanded: Boolean = false,
    val homeCardSectionExpanded: Boolean = false,
    val colorsSectionExpanded: Boolean = false,
    val bottomBarSectionExpanded: Boolean = false,
    val interactionSectionExpanded: Boolean = false,
    val detailsSectionExpanded: Boolean = false,
    val uiScale: Float = 1F,
) {
    /**
     * JvmStatic places copy on SettingsData itself as a static method, so Java code can call it
     * with the full positional list.
     */
    companion object {
        /**
         * A copy of [data] that takes the value given at each position whose bit is clear in the
         * masks (position p is bit p % 32 of mask p / 32); a set bit keeps the current value.
         * Positions that no field holds take no value.
         */
        @JvmStatic
        fun copy(
            data: SettingsData,
            v0: Any?, v1: Any?, v2: Boolean, v3: Boolean, v4: Boolean, v5: Boolean, v6: Boolean, v7: Any?,
            v8: Boolean, v9: Int, v10: Boolean, v11: Int, v12: Any?, v13: Any?, v14: Boolean, v15: Boolean,
            v16: Int, v17: Boolean, v18: Boolean, v19: Boolean, v20: Boolean, v21: Boolean, v22: Float,
            v23: Int, v24: Boolean, v25: Boolean, v26: Boolean, v27: Boolean, v28: Any?, v29: Int,
            v30: Boolean, v31: Any?, v32: Boolean, v33: Any?, v34: Boolean, v35: Any?, v36: Boolean,
            v37: Any?, v38: Boolean, v39: Any?, v40: Boolean, v41: Boolean, v42: Any?, v43: Boolean,
            v44: Any?, v45: Boolean, v46: Boolean, v47: Boolean, v48: Boolean, v49: Boolean, v50: Any?,
            v51: Boolean, v52: Any?, v53: Long, v54: Boolean, v55: Any?, v56: Boolean, v57: Boolean, v58: Int,
            v59: Int, v60: Int, v61: Boolean, v62: Boolean, v63: Boolean, v64: Boolean, v65: Boolean,
            v66: Boolean, v67: Boolean, v68: Boolean, v69: Boolean, v70: Any?, v71: Any?, v72: Any?,
            v73: Any?, v74: Any?, v75: Any?, v76: Any?, v77: Boolean, v78: Boolean, v79: Any?, v80: Any?,
            v81: Any?, v82: Any?, v83: Float, v84: Float, v85: Float, v86: Any?, v87: Boolean, v88: Any?,
            v89: Boolean, v90: Boolean, v91: Boolean, v92: Boolean, v93: Boolean, v94: Int, v95: Any?,
            v96: Boolean, v97: Boolean, v98: Any?, v99: Any?, m0: Int, m1: Int, m2: Int, m3: Int,
        ): SettingsData {
            // m0 covers positions 0 to 31, m1 covers 32 to 63, m2 covers 64 to 95, and m3 covers
            // 96 to 99.
            val masks = intArrayOf(m0, m1, m2, m3)
            // Shifts the chosen mask right by the bit index and tests the lowest bit. E.g.
            // position 83 reads masks[2] ushr 19 and 1: with m2 = 0x80000 that bit is set and
            // uiScale keeps its value, while with m2 = 0 uiScale becomes v83.
            fun keep(position: Int) = masks[position / 32] ushr (position % 32) and 1 != 0
            // Arguments go in constructor order, but each one reads a fixed position with gaps:
            // uiMode is 9, blurRadius 22, the nine section flags 61 to 69, and uiScale 83. A null
            // v0 with bit 0 clear fails the String cast.
            return SettingsData(
                if (keep(0)) data.uiStyle else v0 as String,
                if (keep(2)) data.trackingEnabled else v2,
                if (keep(3)) data.syncEnabled else v3,
                if (keep(9)) data.uiMode else v9,
                if (keep(10)) data.darkModeFlag else v10,
                if (keep(15)) data.reduceMotion else v15,
                if (keep(16)) data.cornerRadius else v16,
                if (keep(19)) data.autoColorEnabled else v19,
                if (keep(20)) data.colorFollow else v20,
                if (keep(21)) data.blurEnabled else v21,
                if (keep(22)) data.blurRadius else v22,
                if (keep(23)) data.bottomBarStyle else v23,
                if (keep(25)) data.showFingerprint else v25,
                if (keep(26)) data.hideHomeWarnings else v26,
                if (keep(27)) data.showAiHomeCard else v27,
                if (keep(61)) data.backgroundAppearanceExpanded else v61,
                if (keep(62)) data.backgroundSectionExpanded else v62,
                if (keep(63)) data.themePackageSectionExpanded else v63,
                if (keep(64)) data.appearanceSectionExpanded else v64,
                if (keep(65)) data.homeCardSectionExpanded else v65,
                if (keep(66)) data.colorsSectionExpanded else v66,
                if (keep(67)) data.bottomBarSectionExpanded else v67,
                if (keep(68)) data.interactionSectionExpanded else v68,
                if (keep(69)) data.detailsSectionExpanded else v69,
                if (keep(83)) data.uiScale else v83,
            )
        }
    }
}
