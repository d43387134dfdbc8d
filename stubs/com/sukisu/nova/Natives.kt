// Stand-in for the kernel's native bridge (JNI into the kernel, which this machine lacks): answers
// from the allow list file in the device root folder that the `device.root` setting names.
package com.sukisu.nova

import java.io.File

object Natives {
    /** The apps granted root: the non-blank lines of /data/adb/ksu/allowlist. */
    fun getSuperuserCount(): Int =
        File(System.getProperty("device.root") ?: "/", "data/adb/ksu/allowlist").takeIf { it.isFile }
            ?.readLines()?.count { it.isNotBlank() } ?: 0
}
